package com.QUAVIVIA.vo;

import java.io.Serializable;

/**
 * @category All request specific data objects should inherit this class
 */

public class HTTPBaseDataVO implements Serializable {
}
