/*
 * A one-method contract, so callers can depend on it rather than on a concrete owner of a Context.
 */
package action;

import android.content.Context;

/**
 * Gives the implementor's Context.
 */
public interface ContextAction {

    Context getContext();
}
