/*
 * Stand-in for the integration platform's service result status.
 */
package com.dc.eai.service;

public enum ServiceResultStatus {
	SUCCESS, ERROR
}
