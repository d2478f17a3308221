/*
 * Static helpers that each pull-parse an XML reply in UTF-8 and walk every event to the end,
 * keeping only the text of chosen tags. Any exception is caught and logged, and the value gathered
 * so far is returned, so a half-read reply still yields a partial result. None of them closes the
 * stream.
 */
package com.galbetra.app.taxi.net.xml;

import android.util.Log;
import android.util.Xml;

import com.galbetra.app.taxi.model.Account;
import com.galbetra.app.taxi.utils.Utils;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class XMLReader {

    public final static String ENCODE = "UTF-8";
    //获取返回状态是否成功
    public static String getResultStatus(InputStream inputStream) {
        String result = "";
        try {
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(inputStream, ENCODE);
            int event = xmlParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (result != null) {
                            if ("Response".equals(xmlParser.getName())) {
                                // nextText fails if Response holds child elements; that lands in
                                // the catch and returns what result held.
                                result = xmlParser.nextText();
                            }
                            Log.v("aaa", "result+" + result);
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        break;

                }
                // After nextText the parser sits on the matching end tag, so next moves past it.
                event = xmlParser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Utils.printDebugInfo("XMLReader______getResultStatus_____error");
        }
        return result;
    }

    //获取反馈信息状态
    public static String getResultFeedback(InputStream inputStream) {
        String result = null;
        try {
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(inputStream, ENCODE);
            int event = xmlParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if ("status".equals(xmlParser.getName())) {
                            result = xmlParser.nextText();
                        } else if ("info".equals(xmlParser.getName())) {

                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;

                }
                event = xmlParser.next();

            }

        } catch (Exception e) {
            e.printStackTrace();
            Utils.printDebugInfo("XMLReader______getResultFeedBack_____error");
        }
        return result;
    }

    /**
     * The Account is created on the start-document event, which getEventType reports first, so
     * null comes back only when the parser fails before that event is handled.
     */
    public static Account getAccountInfo(InputStream inputStream) {
        Account user = null;
        try {
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(inputStream, ENCODE);
            int event = xmlParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        user = new Account();
                        break;
                    case XmlPullParser.START_TAG:
                        if (user != null) {
                            //登陆状态
                            if ("status".equals(xmlParser.getName())) {
                                // Only the text "true", in any case, logs the user in; any other
                                // value returns at once with login false and no user fields read.
                                user.setLogin(Boolean.parseBoolean(xmlParser.nextText()));
                                if (!user.getLogin()) {
                                    return user;
                                }
                                //用户信息
                            } else { // the children of userinfo
                                // Every other tag is checked against user, sex and type, including
                                // tags that come before status.
                                if ("user".equals(xmlParser.getName())) {
                                    user.setLastName(xmlParser.nextText());
                                } else if ("sex".equals(xmlParser.getName())) {
                                    // Non-numeric sex or type text throws NumberFormatException,
                                    // which ends parsing and returns the fields set so far.
                                    user.setSex(Integer.valueOf(xmlParser.nextText()));
                                } else if ("type".equals(xmlParser.getName())) {
                                    user.setType(Integer.valueOf(xmlParser.nextText()));
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;


                }
                event = xmlParser.next();
            }


        } catch (Exception e) {
            e.printStackTrace();
            Utils.printDebugInfo("XMLReader_________getAccountInfo______error");
        }
        return user;
    }

    /**
     * Returns the text of the last status tag, or an empty string when none is found; the response
     * tag itself adds nothing.
     */
    public static String getEditInfoResult(InputStream inputStream) {
        String result = "";
        try {
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(inputStream, ENCODE);
            int event = xmlParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if ("response".equals(xmlParser.getName())) {

                        } else if ("status".equals(xmlParser.getName())) {
                            result = xmlParser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;

                }
                event = xmlParser.next();
            }


        } catch (Exception e) {
            e.printStackTrace();
            Utils.printDebugInfo("XMLReader____getEditInfoResult____errir");
        }
        return result;
    }
}
