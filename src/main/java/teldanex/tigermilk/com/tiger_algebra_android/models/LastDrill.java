/*
 * Pairs an int icon with a title; the empty constructor leaves icon at 0 and title null.
 */
package teldanex.tigermilk.com.tiger_algebra_android.models;

public class LastDrill {
    public int icon;
    public String title;

    public LastDrill(){}
    public LastDrill(int mIcon, String mTitle){
        icon=mIcon;
        title=mTitle;
    }
}
