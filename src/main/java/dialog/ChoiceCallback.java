/*
 * Callback for ChoiceDialogBuilder: a picked row fires onSelected, onItemSelected and onChoose in
 * that order with the same arguments, so overriding more than one handles a pick more than once.
 */
package dialog;

/**
 * Answers of a choice dialog. The screens override the name that fits them; each is called with
 * the dialog, the chosen position and the chosen item.
 */
public interface ChoiceCallback<T> {

    default void onSelected(ChoiceDialog dialog, int position, T item) {
    }

    default void onItemSelected(ChoiceDialog dialog, int position, T item) {
    }

    default void onChoose(ChoiceDialog dialog, int position, T item) {
    }

    /**
     * The dialog was closed without a choice.
     */
    default void onCancel(ChoiceDialog dialog) {
    }

    /**
     * Also runs after a cancel, because cancelling a dialog dismisses it too.
     */
    default void onDismiss(ChoiceDialog dialog) {
    }
}
