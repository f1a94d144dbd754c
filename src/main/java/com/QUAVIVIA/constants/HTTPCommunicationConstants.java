/*
 * Holds the codes and strings for talking to the tracking server: request-type selectors, the base
 * address and endpoint paths, the status codes the server reports, JSON field names, and a second
 * block of client-side error codes with matching messages. The server status codes run from 0 to 7
 * and the client-side codes from 1001 to 1011, so those two sets never share a value. The
 * request-type selectors 1 to 3 reuse small numbers, so they must be read only as request types.
 * Request IDs 101 and 102 label the two endpoints.
 */
package com.QUAVIVIA.constants;

public class HTTPCommunicationConstants {

    public static final int HTTPGET_REQUEST = 1;

    public static final int HTTPPOST_REQUEST = 2;

    public static final int HTTP_POST_FILE_UPLOAD = 3;

    /**
     * Has no trailing slash, while each path below starts with one, so plain concatenation puts
     * exactly one separator between them.
     */
    public static final String BASE_URL_STRING = "https://mobile-tracking.example";

    /**
     * Ends with a slash, so any text appended to it becomes the last path segment.
     */
    public static final String GET_CONFIGURABLE_PARAMETERS_URL = "/api/mobileapi/GetConfigParameters/";

    public static final String UPLOAD_LOG_FILE_URL = "/api/mobileapi/UploadMobileLogFile";

    /**
     * Server status values 0 to 7; the values 1 to 3 coincide with the request-type values above,
     * so what a number means depends on the field that carries it.
     */
    public static final int SUCCESS = 0;

    public static final int INTERNAL_SERVER_ERROR = 1;

    public static final int UNREGISTERED_IMEI = 2;

    public static final int INVALID_IMEI = 3;

    public static final int CONFIGURATION_FILE_NOT_PRESENT = 4;

    public static final int ERROR_PARSING_CONFIGURATION_FILE = 5;

    public static final int INVALID_FILE_NAME = 6;

    public static final int FILE_EMPTY = 7;

    /**
     * Standard HTTP OK status, separate from SUCCESS, which is the status value 0.
     */
    public static final int HTTP_STATUS_SUCCESS = 200;

    public static final String GPS_UPLOADING_INTERVAL_VALUE = "GPS_UPLOADING_INTERVAL";

    public static final String GPS_RECORDING_INTERVAL_VALUE = "GPS_RECORDING_INTERVAL";

    public static final String GPS_AUTO_UPLOAD_STATUS_VALUE = "AUTO_UPLOAD_STATUS";

    public static final String IS_LOG_FILE_ENABLED = "IS_LOG_UPLOAD_ENABLED";

    public static final String CONFIG_DOWNLOAD_INTERVAL_VALUE = "CONFIG_DOWNLOAD_INTERVAL";

    public static final String STATUS_VALUE = "Status";

    public static final String DATA_VALUE = "Data";

    public static final String MESSAGE_VALUE = "Message";

    public static final String IMEI_DATA_VALUE = "IMEI";

    /**
     * Same text as IMEI_DATA_VALUE but declared separately, so changing one does not change the
     * other.
     */
    public static final String IMEI_DATA_PARAMETER = "IMEI";

    public static final String LOG_FILE_NAME = "FileName";

    /**
     * Same text as Constants.UNREGISTERED_IMEI_ERROR_MESSAGE but a separate literal, so the two
     * can differ if only one is edited.
     */
    public static final String UNREGISTERED_IMEI_NUMBER_MESSAGE = "IMEI number is not registered";


    public static final int INVALID_REQUEST = 1001;

    public static final int EMPTY_RESPONSE = 1002;

    public static final int ILLEGAL_STATE_EXCEPTION = 1003;

    public static final int ERROR_GETTING_RESPONSE = 1004;

    public static final int ERROR_GENERATING_REQUEST = 1005;

    public static final int ERROR_URL_NULL = 1006;

    public static final int CLIENT_PROTOCOL_EXCEPTION = 1007;

    public static final int IO_EXCEPTION = 1008;

    public static final int GENERAL_EXCEPTION = 1009;

    public static final int UNREGISTERED_IMEI_NUMBER = 1010;

    public static final int SERVER_ERROR = 1011;

    public static final String INVALID_REQUEST_ERROR_MESSAGE = "Invalid request";

    public static final String ERROR_GETTING_RESPONSE_ERROR_MESSAGE = "Error while recieving response";

    public static final String EMPTY_RESPONSE_ERROR_MESSAGE = "Response recieved is empty";

    public static final String ILLEGAL_STATE_EXCEPTION_ERROR_MESSAGE = "Illegal state exception while performing request";

    public static final String ERROR_GENERATING_REQUEST_ERROR_MESSAGE = "Error while genrerating request";

    public static final String ERROR_URL_NULL_ERROR_MESSAGE = "Invalid url / host";

    public static final String CLIENT_PROTOCOL_EXCEPTION_ERROR_MESSAGE = "Client protocol exception while performing request";

    public static final String IO_EXCEPTION_ERROR_MESSAGE = "IO exception while performing request";

    public static final String GENERAL_EXCEPTION_ERROR_MESSAGE = "Exception while performing request";

    /**
     * 101 and 102 differ from each other and from Constants.LOG_FILE_SCHEDULER_REQUEST_ID, which
     * is 200.
     */
    public static final int GET_CONFIGURABLE_PARAMETERS_REQUEST_ID = 101;

    public static final int UPLOAD_LOG_FILE_REQUEST_ID = 102;

    /**
     * A compile-time constant that aliases Constants.INTERNAL_SERVER_ERROR_MESSAGE; javac copies
     * the text into each caller, so classes compiled against the old value must be recompiled
     * after it changes.
     */
    public static final String SERVER_ERROR_MESSAGE = Constants.INTERNAL_SERVER_ERROR_MESSAGE;
}
