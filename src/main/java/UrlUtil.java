/*
 * Gathers static helpers for the UI: percent-encoding text for URLs, turning a timestamp string
 * into an "about N units ago" phrase measured against the app's clock, pulling text out of a tag,
 * sorting strings without duplicates, picking a screen transition by name, and deriving a
 * thumbnail link from a post's text. Its submit methods wrap panels and components in tasks handed
 * to DisplayInfo. An instance also serves as a response callback: success refreshes the main form
 * and runs the cached "Trends - Daily" model in the background with the response, while an error
 * shows the message. Both timestamp parsers split on fixed spaces and colons and read the clock
 * time as GMT.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

public class UrlUtil implements ResponseCallback {

    /**
     * Set only by the one-argument constructor; the no-argument constructor leaves it null.
     */
    private App controller;

    /**
     * The controller passed here is what onSuccess and onError use to refresh and show results.
     */
    UrlUtil(App controller) {
        this.controller = controller;
    }

    public final void onSuccess(Object response) {
        controller.refreshMainForm();
        // The cached entry is cast, so whatever is stored under this key must be a ResultsModel.
        ResultsModel model = (ResultsModel) ObjectCache.getInstance().get("Trends - Daily");
        model.setActive(true);
        controller.runInBackground(model, response);
    }

    public final void onError(Exception e, String message) {
        // With an exception the text reads "<exception> : <message>"; without one it is just the
        // message.
        App.showMessage((e != null ? e.toString() + " : " : "") + message);
        controller.refreshMainForm();
    }

    /**
     * Leaves controller null, and both onSuccess and onError dereference it, so those callbacks
     * need an instance from the other constructor.
     */
    public UrlUtil() {
    }

    public static String urlEncode(String url) {
        // null returns null, and an empty string returns an empty string because the first charAt
        // already throws.
        if (url != null) {
            StringBuffer buf = new StringBuffer();
            int index = 0;
            char c;

            // Runs until charAt goes past the end of the string
            try {
                while (true) {
                    // Letters, digits, '_', '.' and '-' pass through unchanged; every other char
                    // becomes '%' plus its uppercase hex code, so a space becomes "%20"; a char
                    // beyond ASCII becomes that of each of its UTF-8 bytes (the euro sign: "%E2%82%AC").
                    if (((c = url.charAt(index++))
                            == '_' || c == '.' || c == '-') ||
                            (c >= '0' && c <= '9') ||
                            (c >= 'A' && c <= 'Z') ||
                            (c >= 'a' && c <= 'z')) {
                        buf.append(c);
                    } else if (c > 0x7F) {
                        byte[] utf8 = String.valueOf(c).getBytes("UTF-8");
                        for (int i = 0; i < utf8.length; i++) {
                            buf.append("%").append(Integer.toHexString(utf8[i] & 0xFF).toUpperCase());
                        }
                    } else {
                        buf.append("%");
                        // Pads codes below 16 to two hex digits, so a newline (10) becomes "%0A".
                        if (c <= 15) {
                            buf.append("0");
                        }
                        buf.append(Integer.toHexString(c).toUpperCase());
                    }
                }
            } catch (Exception e) {
            }
            return buf.toString();
        } else {
            return null;
        }
    }

    public static String formatRelativeTime(String time) {
        // null and empty input are returned unchanged. Anything else must parse fully: a missing
        // space or colon makes substring throw, and a non-numeric field makes parseInt throw.
        String replyText = time;
        String diffString = "";
        if (time != null && time.length() > 0) {
            // A comma selects the "weekday, day month year time zone" layout parsed here; any
            // other text goes to parseTimeAgo.
            if (time.indexOf(",") >= 0) {
                // Format: "EEE, dd MMM yyyy HH:mm:ss Z"
                String result = time;
                int spot1 = time.indexOf(" ");
                String day = result.substring(0, spot1);
                int spot2 = result.indexOf(" ", spot1 + 1);
                String dayNum = result.substring(spot1 + 1, spot2);
                int spot3 = result.indexOf(" ", spot2 + 1);
                String month = result.substring(spot2 + 1, spot3);
                int spot4 = result.indexOf(" ", spot3 + 1);
                String year = result.substring(spot3 + 1, spot4);
                int spot5 = result.indexOf(" ", spot4 + 1);
                String dayTime = result.substring(spot4 + 1, spot5);
                // The zone field is split off but never applied, so the clock time is read as GMT.
                String localTime = result.substring(spot5 + 1);

                int spot6 = dayTime.indexOf(":");
                String hour = dayTime.substring(0, spot6);
                int spot7 = dayTime.indexOf(":", spot6 + 1);
                String min = dayTime.substring(spot6 + 1, spot7);
                String sec = dayTime.substring(spot7 + 1);

                Calendar cal = currentCalendar();

                // parsedCal starts at the current system time, so any field not set below, such as
                // milliseconds or an unmatched month, keeps its current value.
                Calendar parsedCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                parsedCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayNum));

                if (month.toUpperCase().equals("JAN")) {
                    parsedCal.set(Calendar.MONTH, Calendar.JANUARY);
                }
                if (month.toUpperCase().equals("FEB")) {
                    parsedCal.set(Calendar.MONTH, Calendar.FEBRUARY);
                }
                if (month.toUpperCase().equals("MAR")) {
                    parsedCal.set(Calendar.MONTH, Calendar.MARCH);
                }
                if (month.toUpperCase().equals("APR")) {
                    parsedCal.set(Calendar.MONTH, Calendar.APRIL);
                }
                if (month.toUpperCase().equals("MAY")) {
                    parsedCal.set(Calendar.MONTH, Calendar.MAY);
                }
                if (month.toUpperCase().equals("JUN")) {
                    parsedCal.set(Calendar.MONTH, Calendar.JUNE);
                }
                if (month.toUpperCase().equals("JUL")) {
                    parsedCal.set(Calendar.MONTH, Calendar.JULY);
                }
                if (month.toUpperCase().equals("AUG")) {
                    parsedCal.set(Calendar.MONTH, Calendar.AUGUST);
                }
                if (month.toUpperCase().equals("SEP")) {
                    parsedCal.set(Calendar.MONTH, Calendar.SEPTEMBER);
                }
                if (month.toUpperCase().equals("OCT")) {
                    parsedCal.set(Calendar.MONTH, Calendar.OCTOBER);
                }
                if (month.toUpperCase().equals("NOV")) {
                    parsedCal.set(Calendar.MONTH, Calendar.NOVEMBER);
                }
                if (month.toUpperCase().equals("DEC")) {
                    parsedCal.set(Calendar.MONTH, Calendar.DECEMBER);
                }

                parsedCal.set(Calendar.YEAR, Integer.parseInt(year));
                parsedCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                parsedCal.set(Calendar.MINUTE, Integer.parseInt(min));
                parsedCal.set(Calendar.SECOND, Integer.parseInt(sec));

                // This gives the whole seconds between the app clock and the parsed time; a
                // positive value means the time is in the past.
                long diff = cal.getTime().getTime() - parsedCal.getTime().getTime();
                diff = diff / 1000;
                // day_d counts whole days and hour_d the whole hours beyond them. Minutes and
                // seconds are reached only when both are zero, so diff_hour is then under 3600. A
                // diff of 5400 gives "about 1 hours ago", and a diff of 150 gives "about 2 minutes
                // ago".
                long day_d = diff / (60 * 60 * 24);
                long diff_hour = diff % (60 * 60 * 24);
                long hour_d = diff_hour / (60 * 60);
                long diff_min = diff_hour % (60 * 60 * 24);
                long min_d = diff_min / 60;
                long sec_d = diff_min % 60;

                if (day_d > 0) {
                    diffString = "about " + day_d + " days ago";
                } else if (hour_d > 0) {
                    diffString = "about " + hour_d + " hours ago";
                } else if (min_d > 0) {
                    diffString = "about " + min_d + " minutes ago";
                } else {
                    // A future time gives a negative diff. Because division truncates toward zero,
                    // every count is then at most zero, so -90000 falls through to "about 0
                    // seconds ago".
                    diffString = "about " + (sec_d > 0 ? sec_d : 0) + " seconds ago";
                }
            } else {
                diffString = parseTimeAgo(time);
            }

            replyText = diffString;
        }
        return replyText;
    }

    public static Calendar currentCalendar() {
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Uses TimeSource's seconds rather than the system clock; the 1000L factor makes the
        // conversion to milliseconds run in long arithmetic.
        today.setTime(new Date(TimeSource.getInstance().seconds * 1000L));
        return today;
    }

    public static String parseTimeAgo(String time) {
        // Format: "EEE MMM dd HH:mm:ss Z yyyy"
        String result = time;
        // Splits on single spaces into weekday, month, day, time, zone and year, in that order.
        int spot1 = time.indexOf(" ");
        String day = result.substring(0, spot1);
        int spot2 = result.indexOf(" ", spot1 + 1);
        String month = result.substring(spot1 + 1, spot2);
        int spot3 = result.indexOf(" ", spot2 + 1);
        String dayNum = result.substring(spot2 + 1, spot3);
        int spot4 = result.indexOf(" ", spot3 + 1);
        String dayTime = result.substring(spot3 + 1, spot4);
        int spot5 = result.indexOf(" ", spot4 + 1);
        String localTime = result.substring(spot4 + 1, spot5);
        // The year is everything after the fifth space, so any trailing text reaches parseInt and
        // throws.
        String year = result.substring(spot5 + 1);

        int spot6 = dayTime.indexOf(":");
        String hour = dayTime.substring(0, spot6);
        int spot7 = dayTime.indexOf(":", spot6 + 1);
        String min = dayTime.substring(spot6 + 1, spot7);
        String sec = dayTime.substring(spot7 + 1);

        Calendar cal = currentCalendar();

        // As in formatRelativeTime, fields not set below keep the current system time's values.
        Calendar parsedCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        parsedCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayNum));

        if (month.toUpperCase().equals("JAN")) {
            parsedCal.set(Calendar.MONTH, Calendar.JANUARY);
        }
        if (month.toUpperCase().equals("FEB")) {
            parsedCal.set(Calendar.MONTH, Calendar.FEBRUARY);
        }
        if (month.toUpperCase().equals("MAR")) {
            parsedCal.set(Calendar.MONTH, Calendar.MARCH);
        }
        if (month.toUpperCase().equals("APR")) {
            parsedCal.set(Calendar.MONTH, Calendar.APRIL);
        }
        if (month.toUpperCase().equals("MAY")) {
            parsedCal.set(Calendar.MONTH, Calendar.MAY);
        }
        if (month.toUpperCase().equals("JUN")) {
            parsedCal.set(Calendar.MONTH, Calendar.JUNE);
        }
        if (month.toUpperCase().equals("JUL")) {
            parsedCal.set(Calendar.MONTH, Calendar.JULY);
        }
        if (month.toUpperCase().equals("AUG")) {
            parsedCal.set(Calendar.MONTH, Calendar.AUGUST);
        }
        if (month.toUpperCase().equals("SEP")) {
            parsedCal.set(Calendar.MONTH, Calendar.SEPTEMBER);
        }
        if (month.toUpperCase().equals("OCT")) {
            parsedCal.set(Calendar.MONTH, Calendar.OCTOBER);
        }
        if (month.toUpperCase().equals("NOV")) {
            parsedCal.set(Calendar.MONTH, Calendar.NOVEMBER);
        }
        if (month.toUpperCase().equals("DEC")) {
            parsedCal.set(Calendar.MONTH, Calendar.DECEMBER);
        }

        parsedCal.set(Calendar.YEAR, Integer.parseInt(year));
        parsedCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
        parsedCal.set(Calendar.MINUTE, Integer.parseInt(min));
        parsedCal.set(Calendar.SECOND, Integer.parseInt(sec));

        String diffString = "";
        // Same breakdown into days, hours, minutes and seconds as in formatRelativeTime, with the
        // same results for future times.
        long diff = cal.getTime().getTime() - parsedCal.getTime().getTime();
        diff = diff / 1000;
        long day_d = diff / (60 * 60 * 24);
        long diff_hour = diff % (60 * 60 * 24);
        long hour_d = diff_hour / (60 * 60);
        long diff_min = diff_hour % (60 * 60 * 24);
        long min_d = diff_min / 60;
        long sec_d = diff_min % 60;
        if (day_d > 0) {
            diffString = "about " + day_d + " days ago";
        } else if (hour_d > 0) {
            diffString = "about " + hour_d + " hours ago";
        } else if (min_d > 0) {
            diffString = "about " + min_d + " minutes ago";
        } else {
            diffString = "about " + (sec_d > 0 ? sec_d : 0) + " seconds ago";
        }

        return diffString;
    }


    /**
     * Returns the text between the first '>' and the next '<', e.g. "<b>hi</b>" gives "hi". The
     * escaped "&gt;"/"&lt;" pair is tried only when no raw '>' exists. Null input throws.
     */
    public static String stripTags(String text) {
        String temp = text;
        int start, end;
        if ((start = text.indexOf(">")) >= 0) {
            // If no '<' follows the '>', the whole text is returned unchanged, so "a>b" gives
            // "a>b".
            if ((end = text.indexOf("<", start + 1)) >= 0) {
                temp = text.substring(start + 1, end);
            }
        } else if ((start = text.indexOf("&gt;")) >= 0) {
            // Searching from start + 4 skips the four chars of "&gt;".
            if ((end = text.indexOf("&lt;", start + 4)) >= 0) {
                temp = text.substring(start + 4, end);
            }
        }
        return temp;
    }

    /**
     * Insertion sort into a Vector by String.compareTo that drops equal strings; every key must be
     * a String or the cast throws. Keys "b", "a", "b" give "a", "b": "a" is inserted before "b",
     * and the second "b" stops at its equal.
     */
    public static Enumeration sortedUnique(Enumeration keys) {
        int i;
        Vector v = new Vector();
        while (keys.hasMoreElements()) {
            String name = (String) keys.nextElement();
            for (i = 0; i < v.size(); i++) {
                int rc;
                if ((rc = name.compareTo((String) v.elementAt(i))) < 0) {
                    v.insertElementAt(name, i);
                    break;
                } else if (rc == 0) {
                    break;
                }
            }
            // i reaches the size only when no break happened, meaning the name sorts after every
            // entry or the vector was empty. An insert grows the size past i, so the name is never
            // added twice.
            if (i >= v.size()) {
                v.addElement(name);
            }
        }
        return v.elements();
    }

    /**
     * Names are matched exactly and case-sensitively. "None" and any unknown name both return
     * null, and a null name throws.
     */
    public static Effect createEffect(String effectName, int millisDuration,
                                      boolean reverse) {
        Effect r = null;
        if (effectName.equals("None")) {
            r = null;
        } else if (effectName.equals("Cube")) {
            r = Effect.cube(millisDuration, false);
        } else if (effectName.equals("Fly In")) {
            r = Effect.flyIn(millisDuration);
        } else if (effectName.equals("Rotation")) {
            r = Effect.rotation(millisDuration, false);
        } else if (effectName.equals("Static Rotation")) {
            r = Effect.staticRotation(millisDuration, false);
        } else if (effectName.equals("Swing In")) {
            r = Effect.swingIn(millisDuration);
        } else if (effectName.equals("Vertical Cube")) {
            r = Effect.verticalCube(millisDuration, false);
        }
        // reverse can only be applied to an effect that was created; a null result is returned as
        // is.
        if (r != null) {
            r.setReverse(reverse);
        }
        return r;
    }

    /**
     * Checks four image-host prefixes in order and uses the first one found. The id runs from just
     * after the prefix to the next space, or to the end when there is none, since indexOf then
     * gives -1 and fails spotEnd > 0. With no match the result is the empty string, and a null
     * tweet throws.
     */
    public static String getThumbnailUrl(String tweet) {
        String returnUrl = "";
        if (tweet.indexOf("http://twitpic.com/") >= 0) {
            String pattern = "http://twitpic.com/";
            String img = "";
            int spotStart = tweet.indexOf(pattern);
            int spotEnd = tweet.indexOf(" ", spotStart + 1);
            img = tweet.substring(spotStart + pattern.length(), spotEnd > 0 ? spotEnd : tweet.length());
            returnUrl = "http://twitpic.com/show/mini/" + img;
        } else if (tweet.indexOf("http://twitgoo.com/") >= 0) {
            String pattern = "http://twitgoo.com/";
            String img = "";
            int spotStart = tweet.indexOf(pattern);
            int spotEnd = tweet.indexOf(" ", spotStart + 1);
            img = tweet.substring(spotStart + pattern.length(), spotEnd > 0 ? spotEnd : tweet.length());
            returnUrl = "http://twitgoo.com/show/mini/" + img;
        } else if (tweet.indexOf("http://yfrog.com/") >= 0) {
            String pattern = "http://yfrog.com/";
            String img = "";
            int spotStart = tweet.indexOf(pattern);
            int spotEnd = tweet.indexOf(" ", spotStart + 1);
            img = tweet.substring(spotStart + pattern.length(), spotEnd > 0 ? spotEnd : tweet.length());
            returnUrl = ("http://yfrog.com/" + img + ".th.jpg" + img);
        } else if (tweet.indexOf("http://tweetphoto.com/") >= 0) {
            String url = "http://tweetphoto.com/";
            String u = "";
            int spotStart = tweet.indexOf(url);
            int spotEnd = tweet.indexOf(" ", spotStart + 1);
            // Unlike the other branches, this one keeps the whole link, prefix included, and
            // appends it unencoded as the url query value.
            u = tweet.substring(spotStart, spotEnd > 0 ? spotEnd : tweet.length());
            returnUrl = "http://TweetPhotoAPI.com/api/TPAPI.svc/json/imagefromurl?size=thumbnail&url=" + u;
        }
        return returnUrl;
    }


    /**
     * Each submit method wraps its arguments in a task object and passes it to the shared
     * DisplayInfo instance's submit.
     */
    public static void submitWithHandler(ListPanel panel, Component component) {
        DisplayInfo.getInstance().submit(new AddComponentTask(panel, component));
    }

    public static void submitWithIndex(ListPanel panel, int index, Component component) {
        DisplayInfo.getInstance().submit(new PaintTask(panel, index, component));
    }

    public static void submitHandler(Component component) {
        DisplayInfo.getInstance().submit(new ItemActionRunnable(component));
    }

    public static void submitTask(ListPanel panel) {
        DisplayInfo.getInstance().submit(new RefreshFormRunnable(panel));
    }
}
