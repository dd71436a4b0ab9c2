/*
 * Supplies zQ0 consumers a Result built from an IQ0 provider's value, fetching that value anew on
 * every b() call instead of caching it.
 */
package app.async;

import com.google.android.gms.internal.ads.IQ0;
import com.google.android.gms.internal.ads.bS;
import com.google.android.gms.internal.ads.zQ0;

// Wraps the value supplied by the given provider in a Result.
public final class ResultProvider implements zQ0 {
    private final IQ0 provider;

    private ResultProvider(IQ0 provider) {
        this.provider=provider;
    }

    public static ResultProvider create(IQ0 provider) {
        return new ResultProvider(provider);
    }

    @Override
    public final Object b() {
        // The cast throws ClassCastException if the provider returns a non-bS object; null passes
        // through.
        bS value=(bS)provider.b();
        return new Result(value);
    }
}
