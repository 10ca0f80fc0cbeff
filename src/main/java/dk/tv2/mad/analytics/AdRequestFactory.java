package dk.tv2.mad.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

import dk.tv2.segments.SegmentStore;

import java.util.List;

public final class AdRequestFactory {

	public static PublisherAdRequest createAdRequest(Context context) {
		PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
		List<String> segments = SegmentStore.getSegments(context);
		// Without segments the request is built with no custom targeting.
		if (segments != null && !segments.isEmpty()) {
			if(segments != null) {
				// Segments are passed to the ad server as a custom targeting value
				// Segments are sent as one comma-separated string, for example ["a", "b"] becomes
				// "a,b".
				String segmentsAsString = TextUtils.join(",", segments);
				builder.addCustomTargeting("CxSegments", segmentsAsString);
			}
		}
		return builder.build();
	}
}
