/*
 * Filters name lists into a new list by plain substring matching.
 */
package app.file;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters lists of names by what the user typed.
 */
public final class ListFilterUtils {

    private ListFilterUtils() {
    }

    public static final class Filter {

        private Filter() {
        }

        /**
         * The names that contain the keyword, in their order; the source list is left as it is.
         */
        public static List<String> filter(List<String> source, String keyword) {
            List<String> result = new ArrayList<>();
            for (String item : source) {
                // Case-sensitive, so 'Doc' does not match 'doc.pdf'. Null names are skipped, an
                // empty keyword keeps all the other names, and keyword must not be null.
                if (item != null && item.contains(keyword)) {
                    result.add(item);
                }
            }
            return result;
        }
    }
}
