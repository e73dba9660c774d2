package com.telmelio.timers4meplus.activity;

import android.content.Context;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.telmelio.timers4meplus.Timers4MePlus;

import java.util.HashMap;
import java.util.Map;

import cognito.LocalCredentialsProvider;

/**
 * Holds the credentials provider of the signed-in account and builds the S3 client the cloud
 * backup uses. init must run before addLogins. The S3 endpoint is read from the setting
 * "s3_endpoint" in PREFS_NAME (for example "http://127.0.0.1:9000"); when it is set, the client
 * talks to that server with path-style bucket names.
 */
public class CognitoClientManager {
	private static final String S3_ENDPOINT = "s3_endpoint";
	private static LocalCredentialsProvider credProvider;
	private static final Map<String, String> logins = new HashMap<>();

	public static void init(Context context) {
		if (credProvider == null) {
			credProvider = new LocalCredentialsProvider();
			credProvider.setLogins(logins);
		}
	}

	/**
	 * Adds the token of a sign-in provider, e.g. "graph.facebook.com", to the identity's logins.
	 */
	public static void addLogins(String providerName, String token) {
		logins.put(providerName, token);
		credProvider.setLogins(logins);
	}

	public static AWSCredentialsProvider getCredProvider(Context context) {
		init(context);
		return credProvider;
	}

	public static AmazonS3Client getS3Client(Context context) {
		AmazonS3Client s3 = new AmazonS3Client(getCredProvider(context), Region.getRegion(Regions.US_EAST_1));
		String endpoint = context.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0).getString(S3_ENDPOINT, null);
		if (endpoint != null && endpoint.length() > 0) {
			s3.setEndpoint(endpoint);
			s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
		}
		return s3;
	}
}
