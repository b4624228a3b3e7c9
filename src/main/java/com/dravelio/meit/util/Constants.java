/*
 * Maps the error codes listed in ServerErrors to Android string resources and also holds a
 * page-order key. isServerMessageCode tests a code against the seven known codes, ignoring case,
 * and isServerException applies the same test to an exception's message. Both
 * getErrorMessageString overloads resolve a code through getMessageStringResource and then fetch
 * the text from the Context's resources.
 */
package com.dravelio.meit.util;

import android.content.Context;

public class Constants {

    public static class ServerErrors{

        public static String ERROR_USER_ALREADY_EXISTS = "ERROR_USER_ALREADY_EXISTS";
        public static String ERROR_QUERY = "ERROR_QUERY";
        public static String ERROR_INSERT_PIC = "ERROR_INSERT_PIC";
        public static String ERROR_UNDEF_VARIABLE = "ERROR_UNDEF_VARIABLE";
        public static String ERROR_UNDEF_VARIABLE_FB = "ERROR_UNDEF_VARIABLE_FB";
        public static String ERROR_UNDEF_VARIABLE_FIN = "ERROR_UNDEF_VARIABLE_FIN";
        public static String ERROR_LOG_USER = "ERROR_LOG_USER";


        /**
         * A message is required: if getMessage() is null, isServerMessageCode throws
         * NullPointerException when it calls equalsIgnoreCase on it.
         */
        public static boolean isServerException(Exception ex){
            return isServerMessageCode(ex.getMessage());
        }

        public static boolean isServerMessageCode(String errorCode) {
            // Matching ignores case, so "error_query" counts the same as ERROR_QUERY. Any other
            // text, including an empty message, returns false.
            return errorCode.equalsIgnoreCase(ERROR_USER_ALREADY_EXISTS) ||
                    errorCode.equalsIgnoreCase(ERROR_QUERY) ||
                    errorCode.equalsIgnoreCase(ERROR_INSERT_PIC) ||
                    errorCode.equalsIgnoreCase(ERROR_UNDEF_VARIABLE) ||
                    errorCode.equalsIgnoreCase(ERROR_UNDEF_VARIABLE_FB) ||
                    errorCode.equalsIgnoreCase(ERROR_UNDEF_VARIABLE_FIN) ||
                    errorCode.equalsIgnoreCase(ERROR_LOG_USER);
        }

        /**
         * Only codes that isServerMessageCode accepts resolve; any other message makes
         * getMessageStringResource throw a RuntimeException before the resource lookup.
         */
        public static String getErrorMessageString(Exception ex, Context ctx){
            String errorCode = ex.getMessage();
            int id = getMessageStringResource(errorCode);
            return ctx.getResources().getString(id);
        }

        /**
         * Same lookup as the Exception overload, for callers that already hold the code string.
         */
        public static String getErrorMessageString(String errorCode, Context ctx){
            int id = getMessageStringResource(errorCode);
            return ctx.getResources().getString(id);
        }

        /**
         * Checks each known code in turn, ignoring case, and returns the matching R.string id; for
         * example, "ERROR_LOG_USER" yields error_log_user. An unknown code throws a
         * RuntimeException instead of returning a default, and a null code throws
         * NullPointerException.
         */
        public static int getMessageStringResource(String errorCode) {
            int id;
            if(errorCode.equalsIgnoreCase(ERROR_USER_ALREADY_EXISTS)) {
                id = com.dravelio.meit.R.string.error_user_already_exists;
            }
            else if(errorCode.equalsIgnoreCase(ERROR_QUERY)) {
                id = com.dravelio.meit.R.string.error_query;
            }
            else if(errorCode.equalsIgnoreCase(ERROR_INSERT_PIC)) {
                id = com.dravelio.meit.R.string.error_insert_pic;
            }
            else if(errorCode.equalsIgnoreCase(ERROR_UNDEF_VARIABLE)) {
                id = com.dravelio.meit.R.string.error_undef_variable;
            }
            else if(errorCode.equalsIgnoreCase(ERROR_UNDEF_VARIABLE_FB)) {
                id = com.dravelio.meit.R.string.error_undef_variable_fb;
            }
            else if(errorCode.equalsIgnoreCase(ERROR_UNDEF_VARIABLE_FIN)) {
                id = com.dravelio.meit.R.string.error_undef_variable_fin;
            }
            else if(errorCode.equalsIgnoreCase(ERROR_LOG_USER)) {
                id = com.dravelio.meit.R.string.error_log_user;
            }
            else{
                throw new RuntimeException("Error code - message mapping not found.");
            }
            return id;
        }
    }



    public static String PAGE_ORDER = "PAGE_ORDER";
}
