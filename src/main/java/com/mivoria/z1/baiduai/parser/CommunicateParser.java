/*
 * Turns a JSON reply into a CommunicateResponse, or into a UnitError when the reply reports an
 * error or cannot be parsed.
 */
package com.mivoria.z1.baiduai.parser;

import com.mivoria.z1.baiduai.exception.UnitError;
import com.mivoria.z1.baiduai.model.CommunicateResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunicateParser implements Parser<CommunicateResponse> {
    @Override
    public CommunicateResponse parse(String response) throws UnitError {
        try {
            JSONObject json = new JSONObject(response);
            // getInt throws JSONException when "error_code" is absent, so such a reply ends up as
            // error 11000 below.
            if (json.getInt("error_code") != 0) {
                throw new UnitError(json.optInt("error_code"), json.optString("error_msg"));
            }

            return new CommunicateResponse();

        } catch (JSONException e) {
            e.printStackTrace();
            // The whole raw response is kept in the message, and the parse exception is kept as
            // the cause.
            throw new UnitError(11000, "Json parse error:" + response, e);
        }
    }
}
