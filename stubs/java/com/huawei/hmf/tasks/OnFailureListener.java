// Stand-in for HMS's task type (com.huawei.hmf.tasks), not served by any registry here: only what
// this app's scanner code calls.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
