/*
 * Lists object creation and removal events, with an ALL constant for each kind plus specific
 * variants.
 */
package storage.model;

public enum NotificationEvent {
    OBJECT_CREATED_ALL,
    OBJECT_CREATED_PUT,
    OBJECT_CREATED_POST,
    OBJECT_CREATED_COPY,
    OBJECT_CREATED_COMPLETE_MULTIPART_UPLOAD,
    OBJECT_REMOVED_ALL,
    OBJECT_REMOVED_DELETE,
    OBJECT_REMOVED_DELETE_MARKER_CREATED;

    private NotificationEvent() {
    }
}
