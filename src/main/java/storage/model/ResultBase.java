/*
 * Exposes the count field inherited from its base class.
 */
package storage.model;

import storage.base.BaseObject;

public class ResultBase extends BaseObject {
    public int getCount(){
        return this.count;
    }
}
