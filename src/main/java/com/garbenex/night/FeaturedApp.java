package com.garbenex.night;

public class FeaturedApp {
    /**
     * Tag.
     */
    private static final String TAG = FeaturedApp.class.getName();

    /**
     * Name of the application
     */
    public String title = "";

    /**
     * Description text
     */
    public String intro = "";

    /**
     * Package name.
     */
    public String packageName = "";

    public String yesText = "";
    public String noText = "";

    public FeaturedApp(String newIntro, String newTitle, String newPkgName, String yes, String no) {
        this.title = newTitle;
        this.intro = newIntro;
        this.packageName = newPkgName;

        this.yesText = yes;
        this.noText = no;
    }
}
