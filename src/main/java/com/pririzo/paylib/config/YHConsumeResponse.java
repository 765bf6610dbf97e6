/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.pririzo.paylib.config;

public class YHConsumeResponse {


}
