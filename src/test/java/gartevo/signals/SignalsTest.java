/*
 * Checks Signal's delivery order, one-shot listeners, removal by host and in full, changes made
 * during a dispatch, and ValueObject's owner check and change listeners. Each listener records its
 * name followed by the message, so an assertion on calls reads as the order of deliveries.
 */
package gartevo.signals;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gartevo.data.IValueChangeListener;
import gartevo.data.ValueObject;

/** Signals and value objects. */
public class SignalsTest {

    final List<String> calls = new ArrayList<String>();

    SignalListener<String> listener(final String name, Object host) {
        return new SignalListener<String>(host) {
            @Override
            public void onSignal(String message) {
                calls.add(name + message);
            }
        };
    }

    @Test
    public void onceListenersHearFirstAndOnceThenListenersGoByHostOrAll() {
        Object host = new Object();
        Signal<String> signal = new Signal<String>();
        SignalListener<String> a = signal.add(listener("a", host));
        SignalListener<String> b = signal.add(listener("b", null));
        // A once listener is heard before the plain ones in the next dispatch and is then dropped:
        // "c1" comes first and there is no "c2".
        signal.addOnce(listener("c", host));
        // Adding a listener already on the signal adds nothing; a is still heard once per
        // dispatch.
        signal.add(a);
        signal.dispatch("1");
        signal.dispatch("2");
        assertEquals(Arrays.asList("c1", "a1", "b1", "a2", "b2"), calls);

        calls.clear();
        // Drops a, registered with host; b has a null host and stays.
        signal.removeAll(host);
        signal.dispatch("3");
        // b is already a plain listener, yet after addOnce it hears "4" and not "5", so the
        // existing registration becomes one-shot.
        signal.addOnce(b);
        signal.dispatch("4");
        signal.dispatch("5");
        assertEquals(Arrays.asList("b3", "b4"), calls);

        calls.clear();
        signal.add(a);
        signal.remove(a);
        signal.add(b);
        signal.removeAll();
        signal.dispatch("6");
        assertEquals(0, calls.size());
    }

    @Test
    public void aListenerRemovedDuringDispatchIsSkippedAndOneAddedWaits() {
        final Signal<String> signal = new Signal<String>();
        final SignalListener<String> late = listener("late", null);
        final SignalListener<String> second = listener("second", null);
        signal.add(new SignalListener<String>() {
            @Override
            public void onSignal(String message) {
                calls.add("first" + message);
                // Removing second here skips it in the dispatch under way, and late, added here,
                // is only heard from the next one.
                signal.remove(second);
                signal.add(late);
            }
        });
        signal.add(second);
        signal.dispatch("1");
        assertEquals(Arrays.asList("first1"), calls);
        signal.dispatch("2");
        assertEquals(Arrays.asList("first1", "first2", "late2"), calls);
    }

    @Test
    public void aValueObjectChangesOnlyForItsOwnerAndTellsItsListeners() {
        Object owner = new Object();
        Object host = new Object();
        ValueObject<Integer> value = new ValueObject<Integer>(1, owner);
        final List<Integer> changes = new ArrayList<Integer>();
        IValueChangeListener<Integer> listener = value.addListener(new IValueChangeListener<Integer>() {
            @Override
            public void onChange(Integer newValue) {
                changes.add(newValue);
            }
        }, host);

        // Without the owner the set is ignored and the value stays 1.
        value.setValue(2);
        assertEquals(Integer.valueOf(1), value.getValue());
        value.setValue(2, owner);
        // Setting an equal value does not notify; the third argument on the next line forces a
        // notification anyway, which gives the two entries of 2.
        value.setValue(2, owner);
        value.setValue(2, owner, true);
        assertEquals(Arrays.asList(2, 2), changes);

        // Drops the listener added with host, so the change to 3 is not reported.
        value.removeAllListeners(host);
        value.setValue(3, owner);
        value.addListener(listener);
        // Adding and removing the same listener leaves none, so 4 is stored without a report.
        value.removeListener(listener);
        value.setValue(4, owner);
        assertEquals(Arrays.asList(2, 2), changes);
        assertEquals(Integer.valueOf(4), value.getValue());
    }
}
