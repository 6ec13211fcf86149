/*
 * Stand-in for the expansion panel library, which no registry reachable here serves: keeps at most
 * one of its layouts expanded.
 */
package com.github.florent37.expansionpanel.viewgroup;

import com.github.florent37.expansionpanel.ExpansionLayout;

import java.util.ArrayList;
import java.util.List;

public class ExpansionLayoutCollection {

    private final List<ExpansionLayout> expansions = new ArrayList<>();

    public ExpansionLayoutCollection add(ExpansionLayout expansion) {
        if (!expansions.contains(expansion)) {
            expansions.add(expansion);
            expansion.addListener((layout, expanded) -> {
                if (expanded) {
                    for (ExpansionLayout other : expansions) {
                        if (other != layout) {
                            other.collapse();
                        }
                    }
                }
            });
        }
        return this;
    }
}
