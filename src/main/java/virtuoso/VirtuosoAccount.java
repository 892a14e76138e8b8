/*
 * Checks a username and password by sending an authenticated GET to the URL held in
 * Finals.urlPrivateRDF. The outcome is written to the given label, and the method returns true
 * only when the server answers 200. A rejected login, any other status and any I/O failure all
 * return false, each with its own label text.
 */
package virtuoso;

import finals.Finals;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public class VirtuosoAccount {
    
    
    public static boolean validateAuthentication(JLabel jl, String username, String password ){
        
        try {

            CredentialsProvider provider = new BasicCredentialsProvider();
            
            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials( username, password );
            // AuthScope.ANY offers these credentials to any host or realm that challenges the
            // request.
            provider.setCredentials( AuthScope.ANY, credentials );
            
            // Gives 10 seconds to connect and 15 seconds between data packets. A stalled server
            // therefore ends in an IOException, which is caught below.
            RequestConfig requestConfig = RequestConfig.custom()
                    .setConnectTimeout(10000)
                    .setSocketTimeout(15000)
                    .build();
            CloseableHttpClient client = HttpClientBuilder.create()
                                .setDefaultCredentialsProvider(provider)
                                .setDefaultRequestConfig(requestConfig)
                                .build();
            
            HttpGet getRequest = new HttpGet(Finals.urlPrivateRDF);
            HttpResponse response = client.execute(getRequest);
            
            jl.setText("Try to validate account...");
            
            int statusCode = response.getStatusLine().getStatusCode();
            // Only the status is needed; closing the client releases its connection.
            client.close();
            // For example, 200 returns true, 401 shows the invalid-login text, and 403 shows
            // "Error Code: 403".
            if(statusCode ==200 ){
                jl.setText("Validated & saved successfully!");
                return true;
            }else if(statusCode ==401 ){
                jl.setText("Username or Password is not valid");
            }else{
                jl.setText("Error Code: " + statusCode);
            }
            
        } catch (IOException ex) {
            // Covers unreachable hosts and timeouts as well as other I/O errors. The failure is
            // logged and the method falls through to return false.
            jl.setText("General connection error");
            Logger.getLogger(VirtuosoAccount.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
        
    }
}
