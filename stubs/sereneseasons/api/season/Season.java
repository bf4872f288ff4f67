// Stand-in for Serene Seasons' Season, with its sub-season type.
package sereneseasons.api.season;

public enum Season {
    SPRING, SUMMER, AUTUMN, WINTER;

    /**
     * Serene Seasons has twelve sub-seasons, each tied to its season; this stub has three.
     */
    public enum SubSeason { EARLY, MID, LATE }
}
