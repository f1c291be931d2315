/*
 * Defines a nested-scroll callback interface whose defaults consume nothing. Offsets and
 * velocities are passed as packed long values. The scroll defaults return a zero Offset and ignore
 * source. The fling defaults delegate to static helpers that ignore their arguments and return a
 * boxed zero Velocity directly, without suspending, so an implementer overrides only the phases it
 * needs.
 */
package app.ui.scroll;

import geometry.Offset;

import kotlin.coroutines.Continuation;

import unit.Velocity;

public interface NestedScrollConnection {
    static Object defaultOnPostFling$suspendImpl(NestedScrollConnection nestedScrollConnection, long consumed, long available, Continuation continuation) {
        return Velocity.box(Velocity.Companion.getZero());
    }

    static Object defaultOnPreFling$suspendImpl(NestedScrollConnection nestedScrollConnection, long available, Continuation continuation) {
        return Velocity.box(Velocity.Companion.getZero());
    }

    default long onPreScroll(long available, int source) {
        return Offset.Companion.getZero();
    }

    default long onPostScroll(long consumed, long available, int source) {
        return Offset.Companion.getZero();
    }

    default Object onPreFling(long available, Continuation<? super Velocity> continuation) {
        return defaultOnPreFling$suspendImpl(this, available, continuation);
    }

    default Object onPostFling(long consumed, long available, Continuation<? super Velocity> continuation) {
        return defaultOnPostFling$suspendImpl(this, consumed, available, continuation);
    }
}
