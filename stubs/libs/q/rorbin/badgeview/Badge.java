/*
 * Stand-in for the badge library, which no registry reachable here serves: what bindTarget
 * returns.
 */
package q.rorbin.badgeview;

public interface Badge {

    Badge setBadgeGravity(int gravity);

    Badge setBadgeNumber(int badgeNumber);
}
