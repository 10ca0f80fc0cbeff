package dk.tv2.mad.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.b.hk;

import dk.tv2.segments.SegmentStore;

import java.util.List;

public final class AdRequestFactory {

	public static com.google.android.gms.ads.doubleclick.c_2 createAdRequest(Context context) {
		com.google.android.gms.ads.doubleclick.c_2.a_2 builder = new com.google.android.gms.ads.doubleclick.c_2.a_2();
		List<String> segments = SegmentStore.getSegments(context);
		// Without segments the request is built with no custom targeting.
		if (segments != null && !segments.isEmpty()) {
			if(segments != null) {
				// Segments are passed to the ad server as a custom targeting value
				hk.a_2 builderA = builder.a;
				// Segments are sent as one comma-separated string, for example ["a", "b"] becomes
				// "a,b".
				String segmentsAsString = TextUtils.join(",", segments);
				builderA.e.putString("CxSegments", segmentsAsString);
			}
		}
		return builder.a();
	}
}
