package net.aiapps.quran.model;

import android.content.Context;
import android.util.SparseArray;

/** One way of reciting, with its soras 1 to count, all in one server folder. */
public class Recitation {

	private final String name;
	private final SparseArray<Sora> soras = new SparseArray<Sora>();

	Recitation(String name, String folder, int count) {
		this.name = name;
		for (int number = 1; number <= count; number++) {
			soras.put(number, new Sora(number, folder));
		}
	}

	/** The soras keyed by their number. */
	public SparseArray<Sora> getSoras() {
		return soras;
	}

	public String getName(Context context) {
		return name;
	}
}
