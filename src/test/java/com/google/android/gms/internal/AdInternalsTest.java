/*
 * Robolectric unit tests that fix, through their assertions, what three small helpers are expected
 * to return. The first test passes a three-argument lambda that either answers or throws. The
 * second writes two three-flag Parcelables into one Parcel and reads them back in order. The third
 * checks a static pair of calls on a holder stub, with nulls and with a full holder.
 */
package com.google.android.gms.internal;

import static org.junit.Assert.*;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.ads.VideoOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdInternalsTest {

    @Test
    public void longFlagFallsBackToDefault() {
        Il flag = new Il(0, "key", 7L);
        // The lambda answers 9 for "key" and otherwise echoes the value it is given, so the
        // lambda's answer is expected back.
        assertEquals(9L, flag.a((key, value, source) -> key.equals("key") ? 9L : value));
        // When the lambda throws RemoteException, the third constructor argument, 7, is expected
        // back rather than an exception.
        assertEquals(7L, flag.a((key, value, source) -> {
            throw new RemoteException();
        }));
    }

    @Test
    public void optionsSurviveParcel() {
        Parcel parcel = Parcel.obtain();
        new lI(new VideoOptions(false, false, true)).writeToParcel(parcel, 0);
        // Two objects share one parcel back to back, so each read must consume exactly what its
        // write produced, or the second read is misaligned.
        new lI(true, true, false).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        lI copy = lI.CREATOR.createFromParcel(parcel);
        // VideoOptions(false, false, true) is expected to land in fields a, b and c in that order.
        assertFalse(copy.a || copy.b);
        assertTrue(copy.c);
        copy = lI.CREATOR.createFromParcel(parcel);
        assertTrue(copy.a && copy.b);
        assertFalse(copy.c);
        parcel.recycle();
    }

    @Test
    public void holderAnswersOnlyWithInfo() {
        NI info = new NI();
        PI holder = new PI() {
            public boolean a(NI asked, String... names) {
                // True only for this very info object asked with exactly one name.
                return asked == info && names.length == 1;
            }

            public NI a() {
                return info;
            }
        };
        // A null holder or a null info is expected to give false; only the full pair gives true.
        assertFalse(II.a(null, info, "x"));
        assertFalse(II.a(holder, null, "x"));
        assertTrue(II.a(holder, info, "x"));
        assertNull(II.a(null));
        assertSame(info, II.a(holder));
    }
}
