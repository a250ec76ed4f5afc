package com.ixvilin.application.service;

interface IHttpListener {
	void onHttpResponse(int errorCode, int requestCode, String response);
}
