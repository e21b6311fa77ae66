/*
 * Reports transfer progress both as a whole percentage and a fraction.
 */
package storage.model;

public interface ProgressEvent {
    int getPercentage();

    double getFraction();
}
