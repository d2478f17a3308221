/*
 * Builds a Submit from the object under the reply's "Response" key by handing its JSON text to
 * Gson; invalid JSON or a missing key is caught as JSONException and yields null.
 */
package com.galbetra.app.taxi.net.dataparser;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galbetra.app.taxi.model.Submit;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitParser extends BaseParser {

	public SubmitParser(Context context, InputStream is, boolean isShowErr) {
		super(context, is, isShowErr);
		
	}

	@Override
	protected Submit parseData() {
		Submit submitList = null;
		try {
			Type listType = new TypeToken<Submit>() {
			}.getType();
			// Reads the data string as trimmed by BaseParser.
			JSONObject jsonObject = new JSONObject(this.data).getJSONObject("Response");
			if (jsonObject != null) {
				Gson gson = new Gson();
				submitList = gson.fromJson(jsonObject.toString(), listType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return submitList;
	}
}
