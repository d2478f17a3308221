/*
 * Turns the server's JSON replies into status strings, model objects and lists for the taxi app.
 * Most methods read an input stream fully through StreamToString, which also closes it, then open
 * the "Response" envelope and check its "Status" for "ok". Many of them also store the reply's
 * UserSession and the parsed object on the CrashApplication singleton as a side effect. Errors are
 * caught and printed inside each method, so callers get default, partial, empty or null results
 * instead of exceptions. Several list parsers accept either an array or a single object under a
 * tag, and getRealtimeTaxiStatus also appends vehicle positions to a daily log file.
 */
package com.galbetra.app.taxi.net.json;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galbetra.app.taxi.model.Account;
import com.galbetra.app.taxi.model.AlipayOrder;
import com.galbetra.app.taxi.model.BookCallRecord;
import com.galbetra.app.taxi.model.CallPrice;
import com.galbetra.app.taxi.model.Company;
import com.galbetra.app.taxi.model.CustomTaxiStation;
import com.galbetra.app.taxi.model.HotTaxiStation;
import com.galbetra.app.taxi.model.LastGps;
import com.galbetra.app.taxi.model.Notice;
import com.galbetra.app.taxi.model.RealTimeCallRecord;
import com.galbetra.app.taxi.model.Taxi;
import com.galbetra.app.taxi.model.UserMoney;
import com.galbetra.app.taxi.model.VersionInfo;
import com.galbetra.app.taxi.utils.Utils;
import com.galbetra.app.taxi.utils.exception.CrashApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields, so it keeps no state between calls; anything shared
 * between calls lives in the CrashApplication singleton.
 */
public class JSON {

	/**
	 * 解析请求结果状态
	 *
	 * @param inputStream
	 * @return Status
	 */
	public static String getRequest(InputStream inputStream) {
		// The starting value is what the caller gets back when reading or parsing fails, or when
		// the reply has neither Status nor Info.
		String status = "";
		try {
			String str_json = StreamToString(inputStream);
			Utils.printDebugInfo(str_json);
			JSONObject jsonObj = new JSONObject(str_json)
					.getJSONObject("Response");
			// Status takes priority: a reply with both keys returns Status, and Info is read only
			// when Status is absent. The caller therefore gets one string that may be either a
			// status code or a message.
			if (jsonObj.has("Status")) {
				status = jsonObj.getString("Status");
				// The session is updated only on "ok". If UserSession is missing, getString throws
				// and control goes to the catch, but status has already been set to "ok" and is
				// still returned.
				if (status.equals("ok")) {
					CrashApplication.getInstance().setUserSession(
							jsonObj.getString("UserSession"));
				}
			} else if (jsonObj.has("Info")) {
				status = jsonObj.getString("Info");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * @param inputStream
	 * @return array{status,info}
	 */
	public static String[] getAccept(InputStream inputStream) {
		// Both slots start null, and a failure midway leaves the later slots null. For example,
		// {"Response":{"Status":"fail"}} throws on Info and returns {"fail", null}.
		String[] status = new String[2];
		try {
			String str_json = StreamToString(inputStream);
			Utils.printDebugInfo(str_json);
			JSONObject jsonObj = new JSONObject(str_json)
					.getJSONObject("Response");
			status[0] = jsonObj.getString("Status");
			status[1] = jsonObj.getString("Info");
			// The session is updated only after both fields have been read, so a reply missing
			// Info skips the update even when Status is "ok".
			if (status[0].equals("ok")) {
				CrashApplication.getInstance().setUserSession(
						jsonObj.getString("UserSession"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	
	
	
	
	/**
	 * @param inputStream
	 * @return array{status,info}
	 */
	public static String[] getRequestArray(InputStream inputStream) {
		// Returns the same two-slot shape as getAccept, read from the same keys, with the same
		// behaviour on partial replies.
		String[] status = new String[2];
		try {
			String str_json = StreamToString(inputStream);
			Utils.printDebugInfo(str_json);
			JSONObject jsonObj = new JSONObject(str_json)
					.getJSONObject("Response");
			status[0] = jsonObj.getString("Status");
			status[1] = jsonObj.getString("Info");
			if (status[0].equals("ok")) {
				CrashApplication.getInstance().setUserSession(
						jsonObj.getString("UserSession"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
		/**
		 * 解析poi数组
		 * 
		 * @param inputStream
		 * @return poi列表
		 */
		public static List<CustomTaxiStation> getRequestPoi(InputStream inputStream) {
			List<CustomTaxiStation> list=new ArrayList<CustomTaxiStation>();
			try {
				
				// This reply has no Response envelope. The array sits at the top level, and each
				// element wraps its data in another "poi" object, as in
				// {"poi":[{"poi":{"id":1,"lat":..,"lon":..}}]}.
				JSONArray  json = new JSONObject(StreamToString(inputStream))
						  .getJSONArray("poi");
				for(int i=0;i<json.length();i++){
					CustomTaxiStation  taxi=new CustomTaxiStation();
		            // If an element is not an object or lacks a field, the exception ends the
		            // loop. Stations already added stay in the list and are returned.
		            JSONObject myJobect = ((JSONObject)json.opt(i)).getJSONObject("poi");
		            taxi.setId(myJobect.getInt("id"));
		            taxi.setLat(myJobect.getDouble("lat"));
		            taxi.setLon(myJobect.getDouble("lon"));
		            list.add(taxi);
		            
				}
            

			} catch (Exception e) {
				e.printStackTrace();
				Log.v("json", "json_getRequestPoi_error");
			}
			// The size is logged even after a failure, so a count of 0 here can mean either an
			// empty reply or a parse error.
			Log.v("taxi", "getRequestArray____"+list.size());
			return list;
		}

	/**
	 * 登陆
	 *
	 * @param inputStream
	 * @return 成功返回用户所有信息,失败时带有失败信息
	 */
	public static Account getLoginResult(InputStream inputStream) {
		// The result is never null. Callers tell success from failure by the login flag, and on a
		// server refusal they can read the failure text.
		Account user = new Account();
		try {
			String result = StreamToString(inputStream);

			JSONObject response = new JSONObject(result)
					.getJSONObject("Response");
			// 判断是否有异常错误
			if (response.getString("Status").equals("ok")) {
				// Login is marked true before the account fields are read. A later parse failure
				// clears it again in the catch below.
				user.setLogin(true);

				// org.json's getString throws for a missing key rather than returning null. An
				// absent UserSession therefore jumps to the catch, which clears the login flag.
				String usersession = response.getString("UserSession");
				if (usersession != null)
					CrashApplication.getInstance().setUserSession(usersession);

				// 解析用户信息
				JSONObject userResult = response.getJSONObject("Account");
				// Numeric fields arrive as strings. Integer.valueOf accepts "5" but throws on
				// "5.0". That throw lands in the catch and resets the login flag, even though the
				// session has already been stored.
				user.setUid(userResult.getString("PhoneNO"));
				user.setLastName(userResult.getString("Name"));
				user.setSex(Integer.valueOf(userResult.getString("Sex")));
				user.setUserPsw(userResult.getString("UserPsw"));
				user.setUserTypeId(Integer.valueOf(userResult
						.getString("UserTypeId")));
				user.setScore(Integer.valueOf(userResult.getString("Score")));
				user.setTotalAmount(Float.parseFloat(userResult.getString("TotalAmount")));
				user.setAvailableAmount(Float.parseFloat(userResult.getString("AvailableAmount")));
				user.setGiftAmount(Integer.valueOf(userResult
						.getString("GiftAmount")));
				user.setGiftCount(Integer.valueOf(userResult
						.getString("GiftCount")));
				user.setRealtimePrice(Integer.valueOf(userResult.getString("RealtimePrice")));
				user.setSchedulePrice(Integer.valueOf(userResult.getString("SchedulePrice")));
				
				// The account is stored on the singleton only after every field has parsed, so a
				// partly filled Account is never stored here.
				CrashApplication.getInstance().setAccount(user);
			} else {
				// A refusal carries its message in Info. If Info is missing, the catch clears the
				// flag again and the failure text stays unset.
				user.setLogin(false);
				String fail = response.getString("Info");
				user.setFailInfo(fail);
			}
		} catch (Exception e) {
			e.printStackTrace();
			user.setLogin(false);
		}
		return user;
	}

	/**
	 * 用户充值申请返回
	 * 
	 * @param inputStream
	 * @return 支付宝订单
	 */

	public static AlipayOrder getAlipay(InputStream inputStream) {
		// The returned order is never null. Its order info stays unset unless the reply is "ok"
		// and the nested AlipayOrder object parses.
		AlipayOrder alipay = new AlipayOrder();

		try {
			String str_json = StreamToString(inputStream);
			JSONObject jsonObj = new JSONObject(str_json)
					.getJSONObject("Response");
			if (jsonObj.has("Status")) {
				String status = jsonObj.getString("Status");
				if (status.equals("ok")) {
					// The order is stored on the singleton before the session is read. If
					// UserSession is missing, getString throws and ends the method through the
					// catch, but the order is still returned and stored.
					String info = jsonObj.getJSONObject("AlipayOrder")
							.getString("OrderInfo");
					alipay.setOrderInfo(info);
					CrashApplication.getInstance().setAlipayOrder(alipay);
					if (jsonObj.getString("UserSession") != null)
						CrashApplication.getInstance().setUserSession(
								jsonObj.getString("UserSession"));
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return alipay;
	}

	/**
	 * 获取附近热点
	 * 
	 * @param inputStream
	 * @return
	 */
	public static List<HotTaxiStation> getHotTaxiStation(InputStream inputStream) {

		// Three results are possible: a Status other than "ok" returns null, a reply with no POIs
		// returns an empty list, and a reply without a Status key is treated like "ok".
		List<HotTaxiStation> list = new ArrayList<HotTaxiStation>();

		try {
			String str_json = StreamToString(inputStream);
			Utils.printDebugInfo("nearPOIdata-->" + str_json);
			JSONObject jsonObj = new JSONObject(str_json)
					.getJSONObject("Response");
			if (jsonObj.has("Status")) {
				String status = jsonObj.getString("Status");
				Log.v("taxi", status + "---");
				if (!status.equals("ok"))
					return null;
			}
			// getString on a JSON null yields the text "null", which is how an empty POI set is
			// detected here.
			if (!jsonObj.getString("ArrayOfPOI").equals("null")) {
				// optJSONArray returns null instead of throwing when POI is a single object. The
				// object is then wrapped in a one-element array so the loop handles both shapes
				// alike.
				JSONArray nearPOIArray = jsonObj.getJSONObject("ArrayOfPOI")
						.optJSONArray("POI");
				if (nearPOIArray == null) // 只有一个POI时不是数组而是单个对象
					nearPOIArray = new JSONArray().put(jsonObj.getJSONObject("ArrayOfPOI").getJSONObject("POI"));
				for (int i = 0; i < nearPOIArray.length(); i++) {
					JSONObject jsonPOI = (JSONObject) nearPOIArray.opt(i);
					HotTaxiStation hot = new HotTaxiStation();
					hot.setLat(jsonPOI.getDouble("Lat"));
					hot.setLon(jsonPOI.getDouble("Lon"));
					hot.setName(jsonPOI.getString("Name"));

					list.add(hot);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 获取附近个人热点
	 * 
	 * @param inputStream
	 * @return
	 */
	public static List<CustomTaxiStation> getNearByCustom(
			InputStream inputStream) {

		// Uses the same return convention as getHotTaxiStation: null for a Status other than "ok",
		// and a list otherwise.
		List<CustomTaxiStation> list = new ArrayList<CustomTaxiStation>();

		// Declared outside the try so the catch can reach the parsed Response when it retries POI
		// as a single object.
		JSONObject jsonObj = null;
		try {
			String str_json = StreamToString(inputStream);
			Utils.printDebugInfo("customData-->" + str_json);
			jsonObj = new JSONObject(str_json).getJSONObject("Response");
			if (jsonObj.has("Status")) {
				String status = jsonObj.getString("Status");
				Log.v("taxi", status + "---");
				if (!status.equals("ok"))
					return null;
			}
			if (!jsonObj.getString("POIs").equals("null")) {
				JSONArray customPOIArray = jsonObj.getJSONObject("POIs")
						.getJSONArray("POI");
				for (int i = 0; i < customPOIArray.length(); i++) {
					JSONObject jsonPOI = (JSONObject) customPOIArray.opt(i);
					CustomTaxiStation custom = new CustomTaxiStation();
					custom.setLat(jsonPOI.getDouble("Lat"));
					custom.setLon(jsonPOI.getDouble("Lon"));
					custom.setName(jsonPOI.getString("Name"));
					// Id arrives as a string and is parsed. A non-integer value throws and sends
					// control to the single-object fallback.
					custom.setId(Integer.parseInt(jsonPOI.getString("Id")));

					list.add(custom);
				}
			}
		} catch (Exception e) {
			// 只有一个POI时不是数组而是单个对象
			if (jsonObj != null) {
				// The fallback runs after any exception, not only when POI is a single object. For
				// {"POIs":{"POI":{"Lat":1,"Lon":2,"Name":"A","Id":"7"}}} it adds one station with
				// id 7. If POI was an array whose third entry failed, getJSONObject throws here
				// and the first two stations remain in the list.
				try {
					JSONObject jsonPOI = jsonObj.getJSONObject("POIs")
							.getJSONObject("POI");
					CustomTaxiStation custom = new CustomTaxiStation();
					custom.setLat(jsonPOI.getDouble("Lat"));
					custom.setLon(jsonPOI.getDouble("Lon"));
					custom.setName(jsonPOI.getString("Name"));
					custom.setId(Integer.parseInt(jsonPOI.getString("Id")));

					list.add(custom);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}

		return list;
	}

	/**
	 * 实时叫车请求
	 * 
	 * @param inputStream
	 * @return array{status,orderid,orderstatus,info}
	 */
	public static String[] getRealtimeRequest(InputStream inputStream) {
		// The slots are status, order id, order status and info. Any slot the reply does not fill
		// stays null.
		String[] info = new String[4];
		try {
			String str_json = StreamToString(inputStream);

			Utils.printDebugInfo("召车请求－－》" + str_json);

			JSONObject jsonObj = new JSONObject(str_json)
					.getJSONObject("Response");
			// A reply without Status returns null instead of an array. A parse failure, by
			// contrast, returns the array with all four slots null.
			if (jsonObj.has("Status")) {
				info[0] = jsonObj.getString("Status");
				if (info[0].equals("ok")) {
					JSONObject orderObj = jsonObj.getJSONObject("Order");
					// The has checks let an "ok" reply omit Id or Status without failing; the
					// matching slot just stays null.
					if (orderObj.has("Id"))
						info[1] = orderObj.getString("Id");
					if (orderObj.has("Status"))
						info[2] = orderObj.getString("Status");
					// A missing UserSession throws here, so info[3] is never read. Slots 0 to 2
					// keep their values.
					if (jsonObj.getString("UserSession") != null)
						CrashApplication.getInstance().setUserSession(
								jsonObj.getString("UserSession"));
				}
				// Info is read whatever the status is, so a refusal returns {"fail", null, null,
				// message}.
				if (jsonObj.has("Info"))
					info[3] = jsonObj.getString("Info");
			} else
				info = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return info;
	}

	/**
	 * 获取用户账户信息
	 * 
	 * @param inputStream
	 * @return
	 */
	public static UserMoney getUserMoney(InputStream inputStream) {
		// The result is never null. Its fields stay at their defaults unless the reply is "ok" and
		// every money field parses.
		UserMoney userMoney = new UserMoney();
		try {
			String str_json = StreamToString(inputStream);
			JSONObject jsonObj = new JSONObject(str_json)
					.getJSONObject("Response");
			if (jsonObj.has("Status")) {
				String status = jsonObj.getString("Status");
				if (status.equals("ok")) {
					JSONObject moneyObj = jsonObj.getJSONObject("Money");
					// As in the login reply, the total and available amounts may carry decimals.
					userMoney.setScore(Integer.valueOf(moneyObj
							.getString("Score")));
					userMoney.setTotalAmount(Float.parseFloat(moneyObj
							.getString("TotalAmount")));
					userMoney.setAvailableAmount(Float.parseFloat(moneyObj
							.getString("AvailableAmount")));
					userMoney.setGiftAmount(Integer.valueOf(moneyObj
							.getString("GiftAmount")));
					userMoney.setGiftCount(Integer.valueOf(moneyObj
							.getString("GiftCount")));

					// The money object is stored only after all five fields have parsed. An
					// earlier failure leaves the singleton's previous value in place.
					CrashApplication.getInstance().setUserMoney(userMoney);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return userMoney;
	}

	/**
	 * 获取用户实时费和预约费
	 * 
	 * @param inputStream
	 * @return
	 */
	public static CallPrice getCallPrice(InputStream inputStream) {
		// Returns a CallPrice whose fields stay at their defaults unless the reply is "ok".
		CallPrice callPrice = new CallPrice();

		try {
			String str_json = StreamToString(inputStream);
			JSONObject jsonObj = new JSONObject(str_json)
					.getJSONObject("Response");
			if (jsonObj.has("Status")) {
				String status = jsonObj.getString("Status");
				if (status.equals("ok")) {
					JSONObject priceObj = jsonObj.getJSONObject("Result");
					// RemainingSum and both prices are parsed as floats, while Score must be an
					// integer string.
					callPrice.setRemainingSum(Float.parseFloat(priceObj.getString("RemainingSum")));
					callPrice.setScore(Integer.valueOf(priceObj
							.getString("Score")));
					callPrice.setRealtimePrice(Float.parseFloat(priceObj
							.getString("RealtimePrice")));
					callPrice.setSchedulePrice(Float.parseFloat(priceObj
							.getString("SchedulePrice")));

					// The price is stored before the session is read, so a missing UserSession
					// still leaves the new price on the singleton.
					CrashApplication.getInstance().setCallPrice(callPrice);
					
					if (jsonObj.getString("UserSession") != null)
						CrashApplication.getInstance().setUserSession(
								jsonObj.getString("UserSession"));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return callPrice;
	}

	/**
	 * 实时召车状态回显
	 * 
	 * @param inputStream
	 * @return
	 */
	public static Taxi getRealtimeTaxiStatus(InputStream inputStream) {

		// The Taxi is filled step by step. A failure partway through returns whatever fields were
		// set before the throw.
		Taxi taxi = new Taxi();
		
		try {
			String str_json = StreamToString(inputStream);
			Utils.printDebugInfo(str_json);
			JSONObject response = new JSONObject(str_json)
					.getJSONObject("Response");
			// Info is read before the status check, so a message reaches the caller even when the
			// request failed.
			if (response.has("Info"))
				taxi.setMsg(response.getString("Info"));

			// The session is refreshed whatever the Status is. The other methods here that refresh
			// it do so only on "ok".
			if (response.has("UserSession")
					&& response.getString("UserSession") != null)
				CrashApplication.getInstance().setUserSession(
						response.getString("UserSession"));

			if (response.has("Status")) {
				if (response.getString("Status").equals("ok")) {

					// Total_count is stored as a string taken from Order.Vehicles. Order is read
					// again on the next lines to get its status and id.
					JSONObject jsonObj = response.getJSONObject("Order")
							.getJSONObject("Vehicles");
					taxi.setCarNums(jsonObj.getString("Total_count"));
					JSONObject jsonOrder = response.getJSONObject("Order");
					taxi.setStatus(jsonOrder.getString("Status"));
					taxi.setId(jsonOrder.getString("Id"));
					// 状态为2或4时解析车辆信息
					if ((jsonOrder.getString("Status").equals("2") || jsonOrder
							.getString("Status").equals("4"))
							&& jsonObj.has("Vehicle")) {
						JSONObject jsonV = jsonObj.getJSONObject("Vehicle");
						// getString throws when Carnum is missing instead of returning null. That
						// ends the parse through the catch and leaves colour, company, GPS and SIM
						// number unset.
						if (jsonV.getString("Carnum") != null) {
							taxi.setCarNum(jsonV.getString("Carnum"));
							Log.v("taxi", "json carnum" + taxi.getCarNum());
						}
						if (jsonV.getString("Color") != null) {
							taxi.setColor(jsonV.getString("Color"));
							Log.v("taxi", "json color" + taxi.getColor());
						}
						if (jsonV.has("Company")) {
							JSONObject jsonC = jsonV.getJSONObject("Company");
							Company company = new Company();
							if (jsonC.getString("Name") != null) {
								company.setName(jsonC.getString("Name"));
								Log.v("taxi", "json company"
										+ company.getName());
							}
							taxi.setCompany(company);
						}
						if (jsonV.has("Last_gps")) {
							JSONObject jsonG = jsonV.getJSONObject("Last_gps");
							LastGps lastGps = new LastGps();
							// A coordinate of exactly 0.0 is skipped, so LastGps keeps whatever
							// value it holds by default for that field.
							if (jsonG.getDouble("Lat") != 0.0) {
								lastGps.setLat(jsonG.getDouble("Lat"));
								Log.v("taxi", "json lat" + lastGps.getLat());
							}
							if (jsonG.getDouble("Lon") != 0.0) {
								lastGps.setLon(jsonG.getDouble("Lon"));
								Log.v("taxi", "json log" + lastGps.getLon());
							}
							
							// There is no separator after the latitude, so the log line reads like
							// "lat:30.1lon:120.2".
							String pos = "lat:" +lastGps.getLat() + "lon:"	+ lastGps.getLon(); 
							// The position is logged before Address is read. A missing Address
							// still leaves a log entry, but the throw stops setLastGps from being
							// called.
							saveLogFile(pos);
							
							if (jsonG.getString("Address") != null) {
								lastGps.setAddress(jsonG.getString("Address"));
								Log.v("taxi",
										"json address" + lastGps.getAddress());

							}
							taxi.setLastGps(lastGps);
						}

						if (jsonV.getString("Simnum") != null) {
							taxi.setSimNum(jsonV.getString("Simnum"));
							Log.v("taxi", "json Simnum" + taxi.getSimNum());
						}
					}
				}
				else
					Log.v("taxi", "no  ok1");

			} else
				Log.v("taxi", "no  ok2");

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return taxi;
	}

	/**
	 * Appends one timestamped entry, headed by the device brand, to a per-day log file in a
	 * taxi/log folder on external storage.
	 */
	private static void saveLogFile(String url) {
		String path = null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {// 判断sd是否存在
			path = Environment.getExternalStorageDirectory().getPath();
		}
		path += "/taxi/log/";
		File file = new File(path);
		// The result of mkdirs is not checked. If the folder cannot be created, FileWriter throws
		// an IOException, which is caught below.
		if (!file.exists())
			file.mkdirs();

		String time = Utils.getLocFullTime();
		Utils.printDebugInfo("local full time = " + time);

		// The first eight characters of the local timestamp name the file, so all entries sharing
		// that prefix go into the same file. A timestamp shorter than eight characters throws out
		// of this method.
		String fileName = time.substring(0, 8);

		File myFile = new File(path + fileName + ".log");

		String str = "\n****" + Build.BRAND + "****\n";
		str = str + time + "-->" + "[获取到的车辆经纬度\n" + url + "\n]";

		// 以追加方式写入,文件不存在时自动创建
		FileWriter fw = null;
		try {
			fw = new FileWriter(myFile, true);
			fw.write(str);
			fw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing in finally releases the file handle even when the write fails.
				if (fw != null)
					fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解析消息通知
	 * 
	 * @param is
	 * @return
	 */
	public static List<Notice> getNoticeList(InputStream is) {
		// The list starts empty, and that empty list is what is returned when no messages are
		// present or parsing fails.
		List<Notice> resultList = new ArrayList<Notice>();

		try {
			String str_json = StreamToString(is);
			Utils.printDebugInfo("消息通知结果-->" + str_json);

			JSONObject response = new JSONObject(str_json)
					.getJSONObject("Response");

			if (response.has("ArrayOfSys_Msg")) {
				JSONObject arrayOfMsg = response.getJSONObject("ArrayOfSys_Msg");

				if (arrayOfMsg.has("Sys_Msg")) {
					// Gson maps each Sys_Msg element to a Notice. If Sys_Msg is a single object,
					// getJSONArray throws and the result stays an empty list.
					resultList = new Gson().fromJson(arrayOfMsg.getJSONArray("Sys_Msg").toString(), new TypeToken<List<Notice>>() {}.getType());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultList;
	}

	public static String getGeo(InputStream inputStream) {
		String result = "";
		String s = "";
		try {
			result = StreamToString(inputStream);
			Utils.printDebugInfo("反地址解析->" + result);

			// This line is a probe. When Response is an object it parses without error and the
			// initial value is returned. Only a non-object Response, such as a plain string,
			// reaches the catch.
			new JSONObject(result).getJSONObject("Response");
		} catch (Exception e) {
			// Response不是对象时按字符串读取
			try {
				// getString also turns a number or boolean into text. If the body is not valid
				// JSON at all, this fails too and the initial value is returned.
				s = new JSONObject(result).getString("Response");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}

		return s;
	}

	/**
	 * will stream from server return by JSON type to string
	 *
	 * @param inputStream
	 * @return
	 */
	public static String StreamToString(InputStream inputStream) {
		// Collects the whole body as one string and always closes the stream. Callers therefore
		// cannot read the same stream twice.
		StringBuilder sb = new StringBuilder();
		try {
			// The body is decoded as UTF-8 whatever encoding the server declares.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-8"));
			String result;
			while ((result = reader.readLine()) != null) {
				// readLine strips line endings and nothing is put back, so "a\nb" becomes "ab".
				// JSON whitespace between tokens survives this.
				sb.append(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.printDebugInfo("JSON=======StreamToString=====error");
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * 解析实时召车历史记录
	 * 
	 * @param jsonData
	 * @return
	 */

	public static List<RealTimeCallRecord> getRealTimeFromJson(String jsonData) {
		// Unlike the stream-based parsers, this takes the body as a string, and it does not check
		// Status or touch the session.
		Gson gson;
		JSONArray recordsArray = null;
		try {
			JSONObject result = new JSONObject(jsonData)
					.getJSONObject("Response");
			recordsArray = result.getJSONArray("Records");
		} catch (JSONException e) {
			// A missing Response or Records key, or invalid JSON, leaves recordsArray null and an
			// empty list is returned.
			e.printStackTrace();
		}
		List<RealTimeCallRecord> mRealTimeCallRecordList = new ArrayList<RealTimeCallRecord>();
		if (recordsArray != null) {
			Type listType = new TypeToken<LinkedList<RealTimeCallRecord>>() {
			}.getType();
			gson = new Gson();
			// Gson builds a LinkedList, which is then copied item by item into the ArrayList the
			// caller receives.
			LinkedList<RealTimeCallRecord> mRealTimeCallRecords = gson
					.fromJson(recordsArray.toString(), listType);
			Iterator<RealTimeCallRecord> iterator = mRealTimeCallRecords
					.iterator();
			while (iterator.hasNext()) {
				RealTimeCallRecord mRealTimeCallRecord = iterator.next();
				mRealTimeCallRecordList.add(mRealTimeCallRecord);
			}
			return mRealTimeCallRecordList;
		}
		return mRealTimeCallRecordList;
	}

	/**
	 * 解析POIs下的列表
	 * 
	 * @param is
	 *            ,type,ArrayStr
	 * @return
	 */
	public static <T extends Object> List<T> getBeanListFromJson(
			InputStream is, Type listType, String jsonArrayTag) {

		Gson gson;
		JSONArray recordsArray = null;
		JSONObject record = null;
		// The body is read before the try, so the fallback below can parse the same text a second
		// time.
		String jsonData = StreamToString(is);
		Utils.printDebugInfo(jsonData);
		try {

			// 多条记录时为数组
			recordsArray = new JSONObject(jsonData).getJSONObject("Response")
					.getJSONObject("POIs").getJSONArray(jsonArrayTag);

		} catch (JSONException e) {
			try {
				// 只有一条记录时为单个对象
				record = new JSONObject(jsonData).getJSONObject("Response")
						.getJSONObject("POIs").getJSONObject(jsonArrayTag);

			} catch (Exception e1) {
				e1.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns null when neither shape is found, which callers must handle apart from an empty
		// list. Gson errors in the branches below are not caught and reach the caller.
		List<T> result = null;
		if (recordsArray != null) {

			gson = new Gson();
			result = gson.fromJson(recordsArray.toString(), listType);
		} else if (record != null) {

			gson = new Gson();
			// Wrapping turns {"Id":1} into [{"Id":1}], so the same list type parses it into a
			// one-element list.
			String jsonArrayData = "[" + record.toString() + "]";
			result = gson.fromJson(jsonArrayData, listType);

		}

		return result;

	}

	public static <T extends Object> List<T> getRealTimeRecordFromJson(
			InputStream jsonDatainput, Type listType, String jsonArrayTag) {

		Gson gson;
		JSONArray recordsArray = null;
		JSONObject record = null;
		JSONObject response = null;
		String jsonData = StreamToString(jsonDatainput);
		try {
			// Kept in a variable so the catch can reuse the parsed Response without parsing it
			// again.
			response = new JSONObject(jsonData).getJSONObject("Response");
			if (response.has("Status")) {
				String status = response.getString("Status");
				if (status.equals("ok")) {
					if (response.has("UserSession")
							&& response.getString("UserSession") != null)
						CrashApplication.getInstance().setUserSession(
								response.getString("UserSession"));
					Utils.printDebugInfo(jsonData);
					// 多条记录时为数组
					recordsArray = new JSONObject(jsonData).getJSONObject(
							"Response").getJSONObject("ArrayOfRealtimeCallLog")
							.getJSONArray(jsonArrayTag);
				}
			}
		} catch (JSONException e) {
			try {
				// If the first parse failed, response is still null. The resulting exception is
				// caught by the inner catch and the method returns null.
				if (response.has("Status")) {
					String status = response.getString("Status");
					if (status.equals("ok")) {
						if (response.has("UserSession")
								&& response.getString("UserSession") != null)
							CrashApplication.getInstance().setUserSession(
									response.getString("UserSession"));
						// 只有一条记录时为单个对象
						record = new JSONObject(jsonData).getJSONObject(
								"Response").getJSONObject(
								"ArrayOfRealtimeCallLog").getJSONObject(
								jsonArrayTag);
					}
				}

			} catch (Exception e1) {
				e1.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The result is null when Status is absent or not "ok", or when ArrayOfRealtimeCallLog
		// holds neither an array nor an object under the tag.
		List<T> result = null;
		if (recordsArray != null) {
			gson = new Gson();

			result = gson.fromJson(recordsArray.toString(), listType);

		} else if (record != null) {

			gson = new Gson();
			String jsonArrayData = "[" + record.toString() + "]";
			result = gson.fromJson(jsonArrayData, listType);

		}

		return result;
	}

	/**
	 * @param jsonDatainput
	 * @param listType
	 * @param jsonArrayTag
	 * @return
	 */
	public static <T extends Object> List<T> getAddress(
			InputStream jsonDatainput, Type listType, String jsonArrayTag) {
		Gson gson;
		JSONArray recordsArray = null;
		JSONObject record = null;
		String jsonData = StreamToString(jsonDatainput);
		try {
			Utils.printDebugInfo("地址解析结果->" + jsonData);
			// 多条记录时为数组
			recordsArray = new JSONObject(jsonData).getJSONObject("root")
					.getJSONArray(jsonArrayTag);

		} catch (JSONException e) {
			// 只有一条记录时为单个对象
			try {
				record = new JSONObject(jsonData).getJSONObject(jsonArrayTag);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<T> result = null;
		if (recordsArray != null) {
			gson = new Gson();

			// As with the other list parsers, Gson failures here are not caught.
			result = gson.fromJson(recordsArray.toString(), listType);
		} else if (record != null) {
			gson = new Gson();
			String jsonArrayData = "[" + record.toString() + "]";
			result = gson.fromJson(jsonArrayData, listType);
		}
		return result;
	}

	/**
	 * 
	 * 预约记录
	 * 
	 * @param jsonDatainput
	 * @param listType
	 * @param jsonArrayTag
	 * @return
	 */
	public static <T extends Object> List<T> getBookingRecordFromJson(
			InputStream jsonDatainput, Type listType, String jsonArrayTag) {
		JSONArray recordsArray = null;
		JSONObject record = null;
		List<T> result = null;
		String jsonData = StreamToString(jsonDatainput);
		JSONObject response = null;
		if (jsonData == null)
			return result;
		try {
			// This works the same way as getRealTimeRecordFromJson, but reads
			// ArrayOfScheduleCallLog.
			response = new JSONObject(jsonData).getJSONObject("Response");

			if (response.has("Status")) {
				String status = response.getString("Status");
				if (status.equals("ok")) {
					if (response.has("UserSession")
							&& response.getString("UserSession") != null)
						CrashApplication.getInstance().setUserSession(
								response.getString("UserSession"));
					Utils.printDebugInfo(jsonData);
					// 多条记录时为数组
					recordsArray = new JSONObject(jsonData).getJSONObject(
							"Response").getJSONObject("ArrayOfScheduleCallLog")
							.getJSONArray(jsonArrayTag);
				}
			}
		} catch (JSONException e) {
			try {
				// The body is parsed again here, so even when the first parse failed before
				// response was set, the fallback can still check Status.
				response = new JSONObject(jsonData).getJSONObject("Response");
				if (response.has("Status")) {
					String status = response.getString("Status");
					if (status.equals("ok")) {
						if (response.has("UserSession")
								&& response.getString("UserSession") != null)
							CrashApplication.getInstance().setUserSession(
									response.getString("UserSession"));
						// 只有一条记录时为单个对象
						record = new JSONObject(jsonData).getJSONObject(
								"Response").getJSONObject(
								"ArrayOfScheduleCallLog").getJSONObject(
								jsonArrayTag);

					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (recordsArray != null) {
			Gson gson = new Gson();
			result = gson.fromJson(recordsArray.toString(), listType);
		} else if (record != null) {
			Gson gson = new Gson();
			String jsonArrayData = "[" + record.toString() + "]";
			result = gson.fromJson(jsonArrayData, listType);
		}
		return result;
	}

	/**
	 * Reads Response.ArrayOfSys_Msg under the given tag, with no Status check and no session
	 * update. It returns null when neither shape is present.
	 */
	public static <T extends Object> List<T> getNoticeListFromJson(
			InputStream jsonDatainput, Type listType, String jsonArrayTag) {
		JSONArray recordsArray = null;
		JSONObject record = null;
		List<T> result = null;
		String jsonData = StreamToString(jsonDatainput);
		if (jsonData == null)
			return result;
		try {
			Utils.printDebugInfo(jsonData);
			recordsArray = new JSONObject(jsonData).getJSONObject("Response")
					.getJSONObject("ArrayOfSys_Msg")
					.getJSONArray(jsonArrayTag);

		} catch (JSONException e) {
			try {
				record = new JSONObject(jsonData).getJSONObject("Response")
						.getJSONObject("ArrayOfSys_Msg")
						.getJSONObject(jsonArrayTag);

			} catch (Exception e1) {
				e1.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (recordsArray != null) {
			Gson gson = new Gson();
			result = gson.fromJson(recordsArray.toString(), listType);
		} else if (record != null) {
			Gson gson = new Gson();
			String jsonArrayData = "[" + record.toString() + "]";
			result = gson.fromJson(jsonArrayData, listType);
		}
		return result;
	}

	public static <T extends Object> List<T> getFeedBackTypeListFromJson(
			InputStream jsonDatainput, Type listType, String jsonArrayTag) {
		JSONArray recordsArray = null;
		JSONObject record = null;
		List<T> result = null;
		String jsonData = StreamToString(jsonDatainput);
		if (jsonData == null)
			return result;
		try {
			// This probe throws when Response is missing. The fallback then fails on the same
			// lookup and the method returns null.
			new JSONObject(jsonData).getJSONObject("Response");

			Utils.printDebugInfo(jsonData);

			recordsArray = new JSONObject(jsonData).getJSONObject("Response")
					.getJSONObject("ArrayOfSys_Feedback_Type")
					.getJSONArray(jsonArrayTag);

		} catch (JSONException e) {
			try {

				record = new JSONObject(jsonData).getJSONObject("Response")
						.getJSONObject("ArrayOfSys_Feedback_Type")
						.getJSONObject(jsonArrayTag);

			} catch (Exception e1) {
				e1.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (recordsArray != null) {
			Gson gson = new Gson();
			result = gson.fromJson(recordsArray.toString(), listType);
		} else if (record != null) {
			Gson gson = new Gson();
			String jsonArrayData = "[" + record.toString() + "]";
			result = gson.fromJson(jsonArrayData, listType);
		}
		return result;
	}

	/**
	 * 解析为输入实体类型
	 * 
	 * @param is
	 * @return
	 */

	public static RealTimeCallRecord getUnCompletedRealTime(InputStream is) {

		// The result is null when RealtimeCallLog is absent or parsing fails. No Status check is
		// made and the session is not touched.
		RealTimeCallRecord record = null;
		String str_json = StreamToString(is);
		Utils.printDebugInfo("未完成实时召车结果->" + str_json);
		try {
			JSONObject log = new JSONObject(str_json).getJSONObject("Response");

			if (log.has("RealtimeCallLog")) {
				JSONObject recordlog = log.getJSONObject("RealtimeCallLog");
				Gson gson = new Gson();
				record = gson.fromJson(recordlog.toString(),
						RealTimeCallRecord.class);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return record;
	}

	/**
	 * 解析为输入实体类型
	 * 
	 * @param is
	 * @return
	 */

	public static BookCallRecord getUnCompletedSchdule(InputStream is) {

		// The result is null unless the reply is "ok" and contains ScheduleCallLog. The session is
		// still refreshed on an "ok" reply that has no log.
		BookCallRecord record = null;
		String str_json = StreamToString(is);
		Utils.printDebugInfo("未完成预约召车结果->" + str_json);
		try {
			JSONObject log = new JSONObject(str_json).getJSONObject("Response");

			if (log.has("Status")) {
				if (log.getString("Status").equals("ok")) {
					if (log.has("ScheduleCallLog")) {

						JSONObject recordlog = log
								.getJSONObject("ScheduleCallLog");

						Gson gson = new Gson();
						record = gson.fromJson(recordlog.toString(),
								BookCallRecord.class);
					}
					if (log.has("UserSession")
							&& log.getString("UserSession") != null)
						CrashApplication.getInstance().setUserSession(
								log.getString("UserSession"));
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return record;
	}

	/**
	 * 版本信息
	 * 
	 * @param is
	 * @return
	 */
	public static VersionInfo getVersion(InputStream is) {

		// The result is null when Sys_Version is absent or the body does not parse.
		VersionInfo result = null;
		String str_json = StreamToString(is);
		Utils.printDebugInfo("版本更新结果->" + str_json);
		try {
			JSONObject log = new JSONObject(str_json).getJSONObject("Response");

			if (log.has("Sys_Version")) {
				JSONObject recordlog = log.getJSONObject("Sys_Version");
				Gson gson = new Gson();
				result = gson.fromJson(recordlog.toString(), VersionInfo.class);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static int getPoiScore(InputStream is) {
		// 3 is returned whenever the reply lacks PoiScore or parsing fails, so callers cannot tell
		// a real score of 3 from a failure.
		int result = 3;
		String str_json = StreamToString(is);
		Utils.printDebugInfo("poi分数查询结果->" + str_json);
		try {
			JSONObject log = new JSONObject(str_json).getJSONObject("Response");

			if (log.has("PoiScore")) {
				JSONObject recordlog = log.getJSONObject("PoiScore");
				// Score arrives as a string. A decimal such as "4.5" makes Integer.valueOf throw,
				// which leaves the default in place.
				result = Integer.valueOf(recordlog.getString("Score"));

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}
}
