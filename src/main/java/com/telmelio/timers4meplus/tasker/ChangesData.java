/*
 * Holds a set of selected timer IDs together with a START or STOP type, and converts them to and
 * from JSON text with a "type" name and a "data" array of ids. This text carries the selection
 * from the plugin edit screen to the receiver that acts on it.
 */
package com.telmelio.timers4meplus.tasker;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 資料物件
 * <p>
 * 以JSON做為資料儲存格式，方便修改
 */
public class ChangesData {

	enum ChangesDataType {
		START, STOP
	}

	private final HashSet<Integer> data = new HashSet<Integer>();// 儲存選取的timers的ID
	private ChangesDataType changesDataType;
	private JSONObject jsonObject;

	public ChangesData() {
		this(ChangesDataType.START);
	}

	public ChangesData(ChangesDataType t) {
		this(null, t);
	}

	public ChangesData(String d, ChangesDataType changesDataType1) {

		try {
			jsonObject = new JSONObject(d);
			// 1: type
			changesDataType1 = ChangesDataType.valueOf(jsonObject.getString("type"));
			// 2: data
			JSONArray array = jsonObject.getJSONArray("data");
			for (int i = 0, len = array.length(); i < len; i++) {
				data.add(array.getInt(i));
			}
		} catch (Exception e) {
			// Any exception leaves an empty object, and ids read before the failure stay in the
			// set. Because the type is read first, text with a missing or unknown type yields no
			// ids at all.
			jsonObject = new JSONObject();
		}

		// 解析出的type優先於傳入參數；結果非NULL時才設定
		if (changesDataType1 != null) {
			this.changesDataType = changesDataType1;
		}
	}

	public void add(int id) {
		data.add(id);
	}

	public void del(int id) {
		data.remove(id);
	}

	public boolean contains(int id) {
		return data.contains(id);
	}

	public int[] getALL() {

		// The order follows HashSet iteration, not insertion order or numeric order.
		int arrays[] = new int[getCount()];
		Iterator<Integer> it = data.iterator();
		for (int i = 0; i < arrays.length && it.hasNext(); i++) {
			arrays[i] = it.next();
		}

		return arrays;
	}

	public int getCount() {
		return data.size();
	}

	public ChangesDataType getType() {
		return changesDataType;
	}

	@Override
	public String toString() {

		try {
			JSONArray array = new JSONArray();
			Iterator<Integer> it = data.iterator();
			while (it.hasNext()) {
				array.put(it.next().intValue());
			}

			// The enum is written as its name, so valueOf can read it back when the text is
			// parsed.
			jsonObject.put("type", getType());
			jsonObject.put("data", array);
			return jsonObject.toString();
		} catch (JSONException e) {
			// If serialization fails, the result is the text null.
			return JSONObject.NULL.toString();
		}
	}
}
