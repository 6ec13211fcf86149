#!/bin/sh
# Unpacks the AAR dependencies listed by dependency:build-classpath (in dependency order): their
# classes go to target/classes, their resources join the app's in one aapt run that writes R.java
# for the app and for every library package, and target/resources.ap_ for Robolectric.
set -e
target="$1"
framework="$2"
work="$target/aars"
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/generated-sources/r"

res_args=""
packages=""
n=0
for aar in $(tr ':' ' ' < "$target/aars.txt"); do
    n=$((n + 1))
    dir="$work/$n"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" $(find "$dir/libs" -name '*.jar' 2>/dev/null); do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ]; then
        res_args="$res_args -S $dir/res"
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages${packages:+:}$package"
done

# aapt 1 refuses an enum or flag attr defined by two libraries (androidx and the support library):
# the first definition stays, a later one becomes a bare reference inside a declare-styleable and
# is dropped at the top level.
values=$(for d in $(ls "$work" | sort -n); do find "$work/$d" -path '*/res/values*/*.xml' | sort; done)
if [ -n "$values" ]; then
    perl -0777 -i -pe '
        BEGIN { our %seen; }
        sub styleable {
            my ($block) = @_;
            $block =~ s{<attr\s[^>]*?\bname="([^"]+)"[^>]*(?<!/)>.*?</attr>}{ $seen{$1}++ ? "<attr name=\"$1\"/>" : $& }gse;
            return $block;
        }
        s{(<declare-styleable\b.*?</declare-styleable>)|<attr\s[^>]*?\bname="([^"]+)"[^>]*(?<!/)>.*?</attr>}{ defined $1 ? styleable($1) : ($seen{$2}++ ? "" : $&) }gse;
    ' $values
fi

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res $res_args \
    -I "$framework" \
    --extra-packages "$packages" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" 2>&1 | grep -v 'nothing matches overlay file' || true
test -f "$target/generated-sources/r/com/dalterix/easypickup/R.java"
