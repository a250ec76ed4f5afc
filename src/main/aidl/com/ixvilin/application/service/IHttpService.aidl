package com.ixvilin.application.service;

import com.ixvilin.application.service.IHttpListener;

interface IHttpService {
	void login(String token, IHttpListener l);
	void registration(String phone, IHttpListener l);
	void registrationConfirm(String phone, String code, String imei, String imsi, IHttpListener l);
}
