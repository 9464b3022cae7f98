package common.helper;

import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Calendar;

/**
 * The app's helpers: dates, amounts, progress dialog, opening a screen, a short message.
 */
public class Helpers {

    public static final DateFormatter dateFormatter = new DateFormatter();
    public static final UiHelper uiHelper = new UiHelper();
    /**
     * Amounts in CFA francs, grouped by thousands: 1500 gives "1 500 FCFA".
     */
    public static final NumberFormat priceFormatter = new DecimalFormat("#,##0 FCFA", new DecimalFormatSymbols() {{
        setGroupingSeparator(' ');
    }});

    public static class DateFormatter {

        private static final String[] MONTHS = {"Janvier", "Février", "Mars", "Avril", "Mai", "Juin",
                "Juillet", "Août", "Septembre", "Octobre", "Novembre", "Decembre"};

        /**
         * Dates are stored as the pickers build them, "2026-3-5", and shown as "5 Mars 2026".
         */
        public String formatDate(String date) {
            String[] parts = date == null ? new String[0] : date.split("-");
            if (parts.length != 3) {
                return date;
            }
            return parts[2] + " " + MONTHS[Integer.parseInt(parts[1]) - 1] + " " + parts[0];
        }

        public String currentDate() {
            Calendar now = Calendar.getInstance();
            return now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
        }

        public String currentTime() {
            Calendar now = Calendar.getInstance();
            return now.get(Calendar.HOUR_OF_DAY) + "h" + now.get(Calendar.MINUTE) + "min";
        }
    }

    public static class UiHelper {

        /**
         * A spinner with a message that the user cannot dismiss; the caller shows and dismisses it.
         */
        public AlertDialog progressDialog(Context context, String message) {
            return new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setView(new ProgressBar(context))
                    .setCancelable(false)
                    .create();
        }

        public void openActivity(Context context, Class<?> activity) {
            context.startActivity(new Intent(context, activity));
        }

        public void showMessage(Context context, String message) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
