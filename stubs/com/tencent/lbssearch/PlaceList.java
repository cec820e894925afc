// Part of the stand-in for the Tencent place search and location SDKs, which no registry serves:
// reads the small place list places.txt (a class path resource next to this class) that
// TencentSearch and TencentLocationManager answer from. Not a vendor class.
package com.tencent.lbssearch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PlaceList {

	public static final class Place {
		public final String name, address, city, adcode;
		public final double lat, lng;

		Place(String[] f) {
			name = f[0];
			address = f[1];
			lat = Double.parseDouble(f[2]);
			lng = Double.parseDouble(f[3]);
			city = f[4];
			adcode = f[5];
		}
	}

	private static List<Place> places;

	private PlaceList() {
	}

	public static synchronized List<Place> all() throws IOException {
		if (places == null) {
			InputStream in = PlaceList.class.getResourceAsStream("places.txt");
			if (in == null) {
				throw new IOException("places.txt is not on the class path");
			}
			List<Place> list = new ArrayList<Place>();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.length() > 0 && !line.startsWith("#")) {
						list.add(new Place(line.split("\\|")));
					}
				}
			} finally {
				reader.close();
			}
			places = list;
		}
		return places;
	}

	/** The count places nearest to the point, nearest first. */
	public static List<Place> nearest(final double lat, final double lng, int count) throws IOException {
		List<Place> sorted = new ArrayList<Place>(all());
		final double k = Math.cos(Math.toRadians(lat));
		Collections.sort(sorted, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return Double.compare(distance(a), distance(b));
			}

			private double distance(Place p) {
				double dy = p.lat - lat, dx = (p.lng - lng) * k;
				return dx * dx + dy * dy;
			}
		});
		return sorted.subList(0, Math.min(count, sorted.size()));
	}
}
