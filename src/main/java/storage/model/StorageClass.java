/*
 * Lists three storage classes and turns class names into them.
 */
package storage.model;

/**
 * 存储级别
 */
public enum StorageClass {
    STANDARD,
    WARM,
    COLD;

    public static StorageClass parse(String s) {
        // Matching is exact and case-sensitive; STANDARD_IA maps to WARM, GLACIER to COLD, and
        // anything else, null included, to null.
        if ("STANDARD".equals(s)) {
            return STANDARD;
        }else if("WARM".equals(s) || "STANDARD_IA".equals(s)){
            return WARM;
        }
        else if ("COLD".equals(s) || "GLACIER".equals(s)) {
            return COLD;
        }
        return null;
    }
}
