// Stand-in for Play Core's task factory: makes finished tasks.
package com.google.android.play.core.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <ResultT> Task<ResultT> forResult(ResultT result) {
        return new Task<>(result, null);
    }

    public static <ResultT> Task<ResultT> forException(Exception e) {
        if (e == null) {
            throw new NullPointerException("Exception must not be null");
        }
        return new Task<>(null, e);
    }
}
