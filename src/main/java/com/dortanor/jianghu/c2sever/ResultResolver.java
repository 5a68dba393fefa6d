/*
 * Callback for an async request: success gets the parsed result, failure gets only the request
 * code.
 */
package com.dortanor.jianghu.c2sever;

public interface ResultResolver {
	void success(Object result,int requestCode);
	void failure(int requestCode);
}
