/*
 * Stand-in for the Cognito identity step (the vendor's CognitoCachingCredentialsProvider and its
 * identity pool), which cannot be reached here. It takes the sign-in logins as the real one does,
 * has no use for them, and always gives the same local credentials, which the S3 replacement on
 * this machine (S3Proxy) is set up to accept. Own code, copied from no library.
 */
package cognito;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;

import java.util.Map;

public class LocalCredentialsProvider implements AWSCredentialsProvider {
    public static final String ACCESS_KEY = "local-identity";
    public static final String SECRET_KEY = "local-credential";

    public void setLogins(Map<String, String> logins) {
    }

    @Override
    public AWSCredentials getCredentials() {
        return new BasicAWSCredentials(ACCESS_KEY, SECRET_KEY);
    }

    @Override
    public void refresh() {
    }
}
