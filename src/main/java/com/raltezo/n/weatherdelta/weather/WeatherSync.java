/*
 * Downloads a weather forecast as JSON for a saved location or for given coordinates, then unpacks
 * it into static fields for the rest of the app. startDownload checks connectivity and runs
 * DownloadWebpageTask, which fetches the body off the main thread and passes it to postData on the
 * main thread. postData parses the text into dataMorph, fills the static fields through
 * getWeatherSync, builds the two analysis objects and then calls downloadFinished on the hosting
 * Context. Every getter reads dataMorph, so none may run before postData has parsed a response.
 * Values are kept as eight-slot lists: the current reading followed by the first seven hourly
 * entries.
 */
package com.raltezo.n.weatherdelta.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.raltezo.n.weatherdelta.LocationString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherSync {
    private static final String DEBUG_TAG = "HttpExample";
    /** The setting that holds the forecast service's address, ending in "/forecast/". */
    public static final String URL_KEY = "forecast_url";
    /**
     * Base address read from the URL_KEY preference. The key, a slash, "lat,lng" and the query
     * that excludes the minutely and flags blocks are appended to it.
     */
    public String stringUrl;
    /**
     * The constructor casts the Context to this interface, so a Context that does not implement
     * DownloadManager fails there with a ClassCastException.
     */
    DownloadManager mCallback;
    public Context context;
    LocationString locationString;
    protected String key = "YOUR_FORECAST_IO_API_KEY";
    public double lat = 0, longi = 0;
    private static final String TAG = "MyActivity";
    protected String dataRaw;
    /**
     * Parsed response, set only by postData. It stays null until then, so every getter that reads
     * it needs a completed download first.
     */
    protected JSONObject dataMorph;
    public DataAnalysis dataAnalysis;
    public DataAnalysis2 dataAnalysis2;
    /**
     * These results live in static fields, so every WeatherSync instance shares them and each sync
     * overwrites the last one's values. They stay null until the first getWeatherSync.
     */
    public static ArrayList<Float> adjTemp, temp, cloudCover, dewPoint, humidity, ozone, precipIntensity;
    public static int alertExpire;
    public static String alertLink, alertTitle, alertDes, dailyIcon, dailyText, weekText;
    public static ArrayList<String> icon;
    public static double moonphase;
    public static String moonphaseLabel;
    public static ArrayList<Float> precipProbability, pressure, time, windSpeed, windBearing;
    public static int sunrise, sunset;
    public static ArrayList<String> summary, precipType;
    public String location;
    /**
     * The only list that starts non-null; getWeatherSync replaces it with the parsed values.
     */
    public static ArrayList<Float> visibility = new ArrayList<Float>(8);
    public int position = 0;
    public WeatherSync(Context context) throws JSONException {
        this.context = context;
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        locationString = new LocationString(sp);
        stringUrl = sp.getString(URL_KEY, "https://api.forecast.io/forecast/");
        mCallback = (DownloadManager) context;
    }

    /**
     * Resolves the coordinates through locationString. Unlike the coordinate variant, it leaves
     * the lat and longi fields unchanged.
     */
    public void startDownloadForPosition(int p) {
        locationString.setLocationByPosition(p);
        String url = stringUrl + key + "/" +
                locationString.getLatitude() + "," + locationString.getLongitude() + "?exclude=minutely,flags";
        startDownload(url);
    }

    public void startDownloadForCoordinates(double lat, double lng) {
        String url = stringUrl + key + "/" + lat + "," + lng + "?exclude=minutely,flags";
        this.lat = lat;
        longi = lng;
        startDownload(url);
    }

    //Heat index
    public float heatIndex(float tmpf, float dwpf) {
        // Inputs are in Fahrenheit. At 70 or below, the temperature is returned unchanged.
        float heatIndex = tmpf;
        if (tmpf > 70) {
            // Relative humidity from dew point and temperature, both in Celsius
            float dwpc = (float) (5.0 / 9.0 * (dwpf - 32));
            float tmpc = (float) (5.0 / 9.0 * (tmpf - 32));
            float e = (float) (6.112 * Math.exp(17.67 * dwpc / (dwpc + 243.5)));
            float es = (float) (6.112 * Math.exp(17.67 * tmpc / (tmpc + 243.5)));
            float relh = (float) ((e / es) * 100);
            float t2 = (float) Math.pow(tmpf, 2);
            float t3 = (float) Math.pow(tmpf, 3);
            float r2 = (float) Math.pow(relh, 2);
            float r3 = (float) Math.pow(relh, 3);
            // Polynomial regression in Fahrenheit and relative humidity percent, using terms up to
            // the cube of each.
            heatIndex = (float) (17.423 + 0.185212 * tmpf + 5.37941 * relh + -0.100254 * tmpf * relh +
                    0.941695 * Math.pow(10, -2) * t2 + 0.728898 * Math.pow(10, -2) * r2 + 0.345372 * Math.pow(10, -3) * t2 * relh + -0.814971 * Math.pow(10, -3) * tmpf * r2 +
                    0.102102 * Math.pow(10, -4) * t2 * r2 + -0.38646 * Math.pow(10, -4) * t3 + 0.291583 * Math.pow(10, -4) * r3 + 0.142721 * Math.pow(10, -5) * t3 * relh +
                    0.197483 * Math.pow(10, -6) * tmpf * r3 + -0.218429 * Math.pow(10, -7) * t3 * r2 + 0.843296 * Math.pow(10, -9) * t2 * r3 +
                    -0.481975 * Math.pow(10, -10) * t3 * r3);
        }
        return heatIndex;
    }

    //Wind chill index
    public float windChill(float F, float wind) {
        float chill = F;
        // Applies only when wind is 3 or more and the temperature is below 50. Example: F=20,
        // wind=10 gives 10^0.16≈1.445 and 35.74+12.43−51.67+12.36≈8.9.
        if (wind >= 3 && F < 50) {
            chill = (float) (35.74 + 0.6215 * F -
                    35.75
                            * Math.pow(wind, 0.16) +
                    0.4275 * F * Math.pow(wind, 0.16));
        }
        return chill;
    }

    /**
     * Slot 0 is the service's own current apparentTemperature. Slots 1–7 are computed locally for
     * hourly entries 0–6: heat index first, then wind chill on that result. At 70 or below,
     * heatIndex passes the temperature through, so windChill sees the raw value.
     */
    public ArrayList<Float> getAdjTemperatures() throws JSONException {
        JSONArray mHour = (JSONArray) dataMorph.getJSONObject("hourly").get("data");
        ArrayList<Float> items = new ArrayList<Float>(8);
        items.add((float) dataMorph.getJSONObject("currently").getDouble("apparentTemperature"));
        for (int i = 0; i < 7; i++) {
            float hourTemp = (float) mHour.getJSONObject(i).getDouble("temperature");
            float hourDewPoint = (float) mHour.getJSONObject(i).getDouble("dewPoint");
            float hourWind = (float) mHour.getJSONObject(i).getDouble("windSpeed");
            items.add(windChill(heatIndex(hourTemp, hourDewPoint), hourWind));
        }
        return items;
    }

    /**
     * Same eight-slot layout as the adjusted list, with unmodified temperatures.
     */
    public ArrayList<Float> getTrueTemperatures() throws JSONException {
        JSONArray mHour = (JSONArray) dataMorph.getJSONObject("hourly").get("data");
        ArrayList<Float> items = new ArrayList<Float>(8);
        items.add((float) dataMorph.getJSONObject("currently").getDouble("temperature"));
        for (int i = 0; i < 7; i++) {
            items.add((float) mHour.getJSONObject(i).getDouble("temperature"));
        }
        return items;
    }

    /**
     * The current value is required, and a missing key makes getDouble throw a JSONException. A
     * missing hourly value becomes 0, which callers can't tell apart from a real zero.
     */
    public ArrayList<Float> getAttribute(String objectName) throws JSONException {
        JSONArray mHour = (JSONArray) dataMorph.getJSONObject("hourly").get("data");
        ArrayList<Float> items = new ArrayList<Float>(8);
        items.add((float) dataMorph.getJSONObject("currently").getDouble(objectName));
        for (int i = 0; i < 7; i++) {
            float value = 0;
            if (mHour.getJSONObject(i).has(objectName)) {
                value = (float) mHour.getJSONObject(i).getDouble(objectName);
            }
            items.add(value);
        }
        return items;
    }

    public ArrayList<String> getAttributeString(String objectName) throws JSONException {
        return getAttributeString(objectName, "");
    }

    /**
     * A missing current or hourly value becomes the none argument, and so does any exception while
     * reading an hourly entry. Errors outside those reads, such as a missing hourly block, still
     * throw.
     */
    public ArrayList<String> getAttributeString(String objectName, String none) throws JSONException {
        JSONArray mHour = (JSONArray) dataMorph.getJSONObject("hourly").get("data");
        ArrayList<String> items = new ArrayList<String>(8);
        if (dataMorph.getJSONObject("currently").has(objectName)) {
            items.add(dataMorph.getJSONObject("currently").getString(objectName));
        } else {
            items.add(none);
        }
        for (int i = 0; i < 7; i++) {
            String value = none;
            try {
                if (mHour.getJSONObject(i).has(objectName)) {
                    value = mHour.getJSONObject(i).getString(objectName);
                }
            } catch (Exception e) {
                value = none;
            }
            items.add(value);
        }
        return items;
    }

    /**
     * Reads the first daily entry and returns "" when it has no icon. A missing daily block
     * throws.
     */
    public String getDailyIcon() throws JSONException {
        JSONArray mDay = (JSONArray) dataMorph.getJSONObject("daily").get("data");
        String icon = "";
        if (mDay.getJSONObject(0).has("icon")) {
            icon = mDay.getJSONObject(0).getString("icon");
        }
        return icon;
    }

    /**
     * Unlike getDailyIcon, this checks for the daily block first, so a response without one yields
     * "" instead of an exception.
     */
    public String getDailyText() throws JSONException {
        String text = "";
        if (dataMorph.has("daily")) {
            JSONArray mDay = (JSONArray) dataMorph.getJSONObject("daily").get("data");
            if (mDay.getJSONObject(0).has("summary")) {
                text = mDay.getJSONObject(0).getString("summary");
            }
        }
        return text;
    }

    public String getWeekOutlook() throws JSONException {
        String outlook = "";
        if (dataMorph.getJSONObject("daily").has("summary")) {
            outlook = (String) dataMorph.getJSONObject("daily").get("summary");
        }
        return outlook;
    }

    public ArrayList<String> getAlerts() throws JSONException {
        JSONObject mAlert = dataMorph.optJSONObject("alert");
        ArrayList<String> alertArray = null;
        if (mAlert != null) {
            alertArray = new ArrayList<String>(4);
            alertArray.add(mAlert.getString("description"));
            alertArray.add(mAlert.getString("expires"));
            alertArray.add(mAlert.getString("uri"));
            alertArray.add(mAlert.getString("title"));
        }
        return alertArray;
    }

    /**
     * The phase is a fraction from 0 to 1, not a percentage, and the bands are roughly eighths
     * with upper bounds excluded. For example, 0.30 gives "First Quarter", and exactly 0.50 falls
     * through to "Full".
     */
    public String getMoonPhase(double percent) {
        Log.d(TAG, percent + "% done");
        if (percent < .12)
            return "New";
        else if (percent < .25)
            return "Waxing Crescent";
        else if (percent < .37)
            return "First Quarter";
        else if (percent < .50)
            return "Waxing Gibbous";
        else if (percent < .62)
            return "Full";
        else if (percent < .75)
            return "Waning Gibbous";
        else if (percent < .87)
            return "Third Quarter";
        else
            return "Waning Crescent";
    }

    /**
     * Returns this so postData can hand the filled instance straight to the analysis constructors.
     * A JSONException from the required fields stops the fill partway, leaving earlier fields
     * updated and later ones as before, and shows its message as a toast.
     */
    public WeatherSync getWeatherSync() throws JSONException {
        try { //For major errors
            adjTemp = getAdjTemperatures();
            temp = getTrueTemperatures();
            cloudCover = getAttribute("cloudCover");
            dewPoint = getAttribute("dewPoint");
            humidity = getAttribute("humidity");
            ozone = getAttribute("ozone");
            precipIntensity = getAttribute("precipIntensity");
            // Must be filled before the rain loop below, which reads slots 0–6 of this list.
            precipProbability = getAttribute("precipProbability");
            pressure = getAttribute("pressure");
            time = getAttribute("time");
            windSpeed = getAttribute("windSpeed");
            windBearing = getAttribute("windBearing");
            visibility = getAttribute("visibility");
            sunrise = 0;
            // Sunrise and sunset come from the first daily entry as ints and default to 0 when
            // absent.
            JSONObject today = dataMorph.getJSONObject("daily").getJSONArray("data").getJSONObject(0);
            if (today.has("sunriseTime")) {
                sunrise = today.getInt("sunriseTime");
            }
            sunset = 0;
            if (today.has("sunsetTime")) {
                sunset = today.getInt("sunsetTime");
            }
            // -1 marks a missing phase. moonphaseLabel is set only when the phase exists, so
            // otherwise it keeps the previous sync's label.
            moonphase = -1;
            if (today.has("moonPhase")) {
                moonphase = today.getDouble("moonPhase");
                moonphaseLabel = getMoonPhase(moonphase);
            }
            boolean israin = false;
            // Only slots 0–6 are checked. precipType is fetched only when one of them has a
            // probability above 0, and is otherwise cleared so the previous forecast's types go.
            precipType = null;
            for (int i = 0; i < 7; i++) {
                if (precipProbability.get(i) > 0) {
                    israin = true;
                    Log.d(TAG, "At point " + i + " rain value is " + precipProbability.get(i));
                }
            }
            if (israin) {
                try {
                    precipType = getAttributeString("precipType");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Summary, the icons and the daily texts are optional. Their failures are swallowed,
            // so a stale value from an earlier sync can stay in place.
            try {
                summary = getAttributeString("summary");
            } catch (Exception e) {
            }
            try {
                dailyIcon = getDailyIcon();
                dailyText = getDailyText();
                weekText = getWeekOutlook();
            } catch (Exception e) {
            }
            try {
                icon = getAttributeString("icon");
            } catch (Exception e) {
            }
            // The four alert values come back as description, expires, uri and title, in that
            // order, and the indexes below depend on it. With no alert object, none of the alert
            // fields are touched.
            ArrayList<String> alertArray = getAlerts();
            if (alertArray != null) {
                alertDes = alertArray.get(0);
                // Expiry must be an integer string; parseInt throws NumberFormatException
                // otherwise, which the JSONException handler does not catch.
                alertExpire = Integer.parseInt(alertArray.get(1));
                alertLink = alertArray.get(2);
                alertTitle = alertArray.get(3);
            }
        } catch (JSONException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return this;
    }

    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A null result means there is no active network, which also counts as offline.
        return (networkInfo != null && networkInfo.isConnected());
    }

    private void startDownload(String url) {
        if (isOnline()) {
            // Returns at once. The result arrives later through onPostExecute on the main thread.
            new DownloadWebpageTask().execute(url);
        } else {
            Toast.makeText(context, "Offline - Can't Load Weather", Toast.LENGTH_SHORT).show();
        }
    }

    private String downloadUrl(String myurl) throws IOException {
        InputStream is = null;

        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The read timeout covers each blocking read; the connect timeout covers only opening
            // the connection.
            conn.setReadTimeout(28000 /* milliseconds */);
            conn.setConnectTimeout(30000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            // The status code is only logged. For error statuses, HttpURLConnection.getInputStream
            // throws an IOException instead of returning the body.
            int response = conn.getResponseCode();
            Log.d(DEBUG_TAG, "The response is: " + response);
            is = conn.getInputStream();

            // Reads one byte at a time into memory and decodes the bytes as UTF-8 only at the end.
            // This keeps multi-byte characters intact when they span several reads.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int next = is.read();
            while (next != -1) {
                byteArrayOutputStream.write(next);
                next = is.read();
            }

            return byteArrayOutputStream.toString("UTF-8");

            // Makes sure that the InputStream is closed after the app is
            // finished using it.
        } finally {
            // Runs on both success and failure; is is still null if the connection failed before
            // the stream was opened.
            if (is != null) {
                is.close();
            }
        }
    }

    // Reads an InputStream and converts it to a String.
    public String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
        // A single read call may fill only part of the buffer. Unfilled slots stay as zero chars,
        // so the returned string always has length len.
        Reader reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[len];
        reader.read(buffer);
        return new String(buffer);
    }

    private class DownloadWebpageTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            // urls comes from the execute() call: urls[0] is the url.
            try {
                // On IOException, an error sentence is returned in place of JSON. postData then
                // fails to parse it, and the resulting JSONException ends as a toast in
                // onPostExecute.
                return downloadUrl(urls[0]);
            } catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid. " + e.getMessage();
            }
        }

        // onPostExecute hands the downloaded result to postData.
        @Override
        protected void onPostExecute(String result) {
            try {
                Log.d(TAG, result);
                postData(result);
            } catch (JSONException e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Also usable directly with a JSON string, bypassing the download. Parsing happens after the
     * short-data toast, so a bad body still throws here.
     */
    public final void postData(String data) throws JSONException {
        if(data.length()<10) Toast.makeText(context, "Error Getting Data", Toast.LENGTH_LONG).show();
        dataMorph = new JSONObject(data);
        // Each analysis constructor receives the result of a separate getWeatherSync call, so the
        // static fields are filled twice.
        dataAnalysis = new DataAnalysis(getWeatherSync());
        dataAnalysis2 = new DataAnalysis2(getWeatherSync());
        // The callback runs only after the static fields and both analyses are set. Any exception
        // above skips it.
        mCallback.downloadFinished();
    }
    /**
     * Implemented by the Context passed to the constructor; it is told when a forecast has been
     * fully unpacked.
     */
    public interface DownloadManager { void downloadFinished();}
}
