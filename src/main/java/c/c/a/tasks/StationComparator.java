/*
 * Orders stations for the list in one of three modes chosen by the static filters: name filter
 * first, then genre filter, otherwise favorite order. In the filter modes it writes each compared
 * station's isPlaying flag to mark a non-match and sorts matches first. The default mode clears
 * that flag on both stations.
 */
package c.c.a.tasks;

import playback.Station;

import java.util.Comparator;

/**
 * Compares stations for position in a sorted list. Favorites will appear first.
 */
public class StationComparator implements Comparator {

    /**
     * Static and shared by all sorts; it is compared against lowercased names, so the caller's
     * casing decides whether anything matches.
     */
    public static String nameFilter = "";
    public static String genreFilter = "";

    @Override
    public int compare(Object o1, Object o2) {
        Station s1 = (Station) o1;
        Station s2 = (Station) o2;

        int val;

        // Name Filter
        if (nameFilter.length() > 0) {

            String s1name = s1.id.trim().toLowerCase();
            String s2name = s2.id.trim().toLowerCase();

            // isPlaying becomes true when the trimmed, lowercased id does not contain the filter.
            s1.isPlaying = !s1name.startsWith(nameFilter) && !s1name.contains(nameFilter);
            s2.isPlaying = !s2name.startsWith(nameFilter) && !s2name.contains(nameFilter);

            // Boolean.compareTo puts false before true, so matches lead, and ties go to the
            // shorter untrimmed id. Example: with filter "rock", "Rock FM" and "Classic Rock
            // Radio" both match, so "Rock FM" (7 chars) comes first.
            val = s1.isPlaying.compareTo(s2.isPlaying);
            if (val != 0) {
                return val;
            } else {
                return Integer.valueOf(s1.id.length()).compareTo(s2.id.length());
            }

        } else if (genreFilter.length() > 0) {

            String s1genre = s1.description.trim().toLowerCase();
            String s2genre = s2.description.trim().toLowerCase();

            // Same scheme as the name filter, using the description as the genre text.
            s1.isPlaying = !s1genre.startsWith(genreFilter) && !s1genre.contains(genreFilter);
            s2.isPlaying = !s2genre.startsWith(genreFilter) && !s2genre.contains(genreFilter);

            val = s1.isPlaying.compareTo(s2.isPlaying);
            if (val != 0) {
                return val;
            } else {
                return Integer.valueOf(s1.description.length()).compareTo(s2.description.length());
            }

        }

        // Then normal favorite sort...
        s1.isPlaying = s2.isPlaying = false;
        // The operands are swapped so favorites come first, then selected stations, then ids in
        // case-sensitive String order, where "Zeta" sorts before "alpha".
        val = s2.isFavorite.compareTo(s1.isFavorite);

        if (val != 0) {
            return val;
        } else {
            val = s2.isSelected.compareTo(s1.isSelected);

            if (val != 0) {
                return val;
            } else {
                return s1.id.compareTo(s2.id);
            }

        }

    }
}
