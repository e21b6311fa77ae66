/*
 * Holds one public mutable int, count, which is zero until set; a subclass inherits it.
 */
package storage.base;

public class BaseObject {
    public int count;
}
