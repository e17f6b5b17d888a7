/*
 * Holds one set of selectable video renditions, each with an index, a rank and a WIDTHxHEIGHT
 * spec. It builds the list offered to the user, with a synthetic auto entry at the front. Each
 * rendition can turn its spec into a reduced aspect-ratio label using Euclid's gcd.
 */
package app.player.quality;

import java.util.ArrayList;
import java.util.Collections;

public class StreamSet {

    /**
     * Sentinel spec for the automatic entry; getDisplayLabel returns it unchanged, so callers can
     * compare a label against it.
     */
    public static final String AUTO_MODE = "AS_Mode";

    public String label = null;
    public String group = null;
    public int count = 0;

    public StreamSet.Rendition[] renditions = null;


    /**
     * Non-static inner class, so each Rendition belongs to an enclosing StreamSet instance; rank
     * is not set by the constructor and stays 0 unless assigned.
     */
    public class Rendition {

        public int index = 0;
        public int rank = 0;
        public String spec = null;
        public String label = null;

        public Rendition(int index, String spec, String label) {
            this.index = index;
            this.spec = spec;
            this.label = label;
        }

        public int getIndex() {
            return index;
        }

        public int getRank() {
            return rank;
        }

        // Turns a "WIDTHxHEIGHT" spec into its reduced aspect ratio followed by the spec itself
        public String getDisplayLabel() {
            if (spec == null) {
                return null;
            } else if (spec.equals(AUTO_MODE)) {
                return spec;
            } else {
                // The spec must contain "x" with an integer on each side, otherwise substring or
                // parseInt throws.
                int xIndex = spec.indexOf("x");
                String widthString = spec.substring(0, xIndex);
                String heightString = spec.substring(xIndex + 1);
                int width = Integer.parseInt(widthString);
                int height = Integer.parseInt(heightString);
                // For 1920x1080 the gcd is 120, so the label is 16:9 followed by the spec, padded
                // with four spaces before each part.
                int gcd = gcd(width, height);
                return "    " + (width / gcd) + ":" + (height / gcd) + "    " + spec;
            }
        }

        public String getSpec() {
            return spec;
        }

        /**
         * Euclid by repeated remainders: gcd(1920, 1080) steps through (1080,1920), (840,1080),
         * (240,840), (120,240), (0,120) and returns 120.
         */
        private int gcd(int a, int b) {
            while (a != 0) {
                int t = a;
                a = b % a;
                b = t;
            }
            return Math.abs(b);
        }
    }

    public String getLabel() {
        return label;
    }

    public String getGroup() {
        return group;
    }

    public int getCount() {
        return count;
    }

    public Rendition[] getRenditionsWithAuto() {
        // A fresh auto entry is made on each call, with index 0 and no label.
        Rendition auto = new Rendition(0, AUTO_MODE, null);

        ArrayList<Rendition> list = new ArrayList<StreamSet.Rendition>();
        if (renditions == null) {
            list.add(auto);
        } else {
            Collections.addAll(list, renditions);
            // Inserted at position 0 after copying, so the result is auto followed by the
            // renditions in their original order; a null array yields only the auto entry.
            list.add(0, auto);
        }

        return list.toArray(new Rendition[list.size()]);
    }
}
