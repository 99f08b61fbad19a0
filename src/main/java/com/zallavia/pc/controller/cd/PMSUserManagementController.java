/*
 * Handles login over HTTP for a named cloud. Each login endpoint sets the same cross-origin
 * headers and resolves the path's cloud name through the license service. It then checks
 * credentials against the user store or against LDAP, writes a login entry to audit history,
 * registers a random UUID token for the user and client type, and reports first-login and
 * connected-device state in response headers. Results travel only in headers and status codes, and
 * every handler returns a null view. The static md5 helper derives the AES key that decrypt uses
 * to recover the LDAP password header; two smaller endpoints answer a ping and refresh a cloud's
 * PCI tokens.
 */
package com.zallavia.pc.controller.cd;

import com.zallavia.bluvault.ah.service.AuditHistoryService;
import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bluvault.udc.service.DeviceManagementService;
import com.zallavia.bluvault.udc.service.PciAuthorizationTokensService;
import com.zallavia.bluvault.udc.service.UserManagementService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.mt.service.LdapService;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.constant.PCClientTypes;
import com.zallavia.paracloud.element.DeviceElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.psc.service.UserAndDeviceStatisticService;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 * Request handlers share the injected services below plus authorizationService and checkLicense
 * inherited from BaseController; none of them keeps per-request state in fields.
 */
@Controller
public class PMSUserManagementController extends BaseController {
    private static Logger logger = LoggerFactory
            .getLogger(PMSUserManagementController.class);
    /**
     * Checks a user name and password against the stored users, loads user details and saves the
     * cleared first-login flag.
     */
    @Autowired
    private UserManagementService managementService;
    
    @Autowired
    private LicenseService licenseService;
    
    @Autowired
    private AuditHistoryService auditHistoryService;
    
    @Autowired
    private UserAndDeviceStatisticService userAndDeviceStatisticService;
    
    /**
     * Queried only for users with sync or backup enabled, to decide the has-connected-clients
     * header.
     */
    @Autowired
    private DeviceManagementService deviceManagementService;
    /**
     * Checks a user name and password against the directory; callers read element 0 of the
     * returned array as a Boolean success flag.
     */
    @Autowired
    private LdapService ldapService;
    
    /**
     * Used only by updateUserPciToken to refresh every user's token in one cloud at once.
     */
    @Autowired
    private PciAuthorizationTokensService pciAuthorizationTokensService;
    
    /**
     * These cross-origin header names and values are written identically at the top of each login
     * handler.
     */
    private static final String ACCESS_CONTROL_ALLOW_ORIGIN = "Access-Control-Allow-Origin";
    private static final String ACCESS_CONTROL_ALLOW_METHODS = "Access-Control-Allow-Methods";
    private static final String POST_GET_OPTIONS_DELETE = "POST, GET, OPTIONS, DELETE";
    private static final String ACCESS_CONTROL_MAX_AGE = "Access-Control-Max-Age";
    /**
     * Request headers a browser caller may send; firstLogin and token are also the names of
     * response headers set on success.
     */
    private static final String X_REQUESTED_WITH_FIRSTLOGIN_TOKEN = "x-requested-with, firstLogin, token";
    private static final String ACCESS_CONTROL_ALLOW_HEADERS = "Access-Control-Allow-Headers";
    private static final String USER_NAME = "userName";
    private static final String PORTAL = "portal";
    /**
     * Text forms of booleans written into the firstLogin and has-connected-clients response
     * headers.
     */
    private static final String TRUE = "true";
    private static final String FALSE = "false";

    /**
     * Log prefixes shared by the catch blocks of both authenticate handlers.
     */
    private static final String INSIDE_AUTHENTICATE_DATA_INTEGRITY_VIOLATION_EXCEPTION = "@@@ Inside authenticate DataIntegrityViolationException...";
    private static final String INSIDE_AUTHENTICATE_DATA_ACCESS_EXCEPTION = "@@@ Inside authenticate DataAccessException...";
    private static final String INSIDE_AUTHENTICATE_BASE_EXCEPTION = "@@@ Inside authenticate BaseException...";
    private static final String EXCEPTION = "Exception  :";

    /**
     * Logs a user in from the userName and password request headers; on success it answers 202
     * with a token header. The returned ModelAndView is never assigned, so the body is always
     * empty.
     */
    @RequestMapping(value = "cloud/{cloudName}/pmsauthenticate", method = RequestMethod.GET)
    public ModelAndView authenticate(
            @PathVariable("cloudName") String cloudName,
            HttpServletRequest request, HttpServletResponse response) {
        ModelAndView modelAndView = null;
        logger.debug("calling /authenticate ...");
        // Set before the try, so every outcome, including license failure and exceptions, carries
        // the cross-origin headers.
        response.setHeader(ACCESS_CONTROL_ALLOW_ORIGIN, "*");
        response.setHeader(ACCESS_CONTROL_ALLOW_METHODS,
                POST_GET_OPTIONS_DELETE);
        response.setHeader(ACCESS_CONTROL_MAX_AGE, "3600");
        response.setHeader(ACCESS_CONTROL_ALLOW_HEADERS,
                X_REQUESTED_WITH_FIRSTLOGIN_TOKEN);
        try {
            String userName = request.getHeader(USER_NAME);
            String password = request.getHeader("password");
            String deviceName = request.getHeader("deviceName");
            String client = request.getHeader("clientType");
            
            // The path segment is turned into a license; the cloud name and id used from here on
            // come from the license, not the path.
            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            
            // On a failed check the handler stops with no token; it sets no status itself, leaving
            // that to checkLicense, which is given the response.
            if (!checkLicense(cl, response)) {
                logger.debug("@@@ Inside authenticate invalid license ...");
                return null;
            }
            // Overwrites the path value so the audit entry and token use the name stored with the
            // license.
            cloudName = cl.getCloud().getCloudName();
            // Defaults to 1 when no clientType header is sent; otherwise PCClientTypes maps the
            // raw header text.
            int clientType=1;
            if(client!=null){
                logger.debug("@@@ Inside client selection ..."+client);
                clientType = PCClientTypes.getClientType(client);
            }
            int cloudId = cl.getCloud().getCloudId();
            logger.debug( cloudName + "   calling /authenticate1 ...  " + cloudId);
            logger.debug(userName+ "   calling /authenticate2 ...  ");
            // Any exception here skips the audit entry and token; the catch blocks below map data
            // errors to 401 and BaseException to its own status.
            User user = managementService.authenticate(cloudId, cloudName, userName, password);
            
            // Normalizes the client label for the audit text only: null, empty or any case of
            // "portal" become "portal", anything else is lower-cased, so "Android" gives "logged
            // into android". clientType above was taken from the raw header.
            if (null!=client) {
                if (!StringUtils.isEmpty(client)
                        && !client.equalsIgnoreCase(PORTAL)) {
                    client = client.toLowerCase();
                } else {
                    client = PORTAL;
                }
            } else {
                client = PORTAL;
            }
            // The audit entry is written before the token is created.
            auditHistoryService.saveStatisticToDatabase(cloudId, cloudName,
            "logged into " + client, userName, "", deviceName, System.currentTimeMillis(),
                    PCActionTypes.LOGIN.getActionTypeValue());
            // Each login gets a new random UUID string as its token, stored for this user and
            // client type and echoed in the token header.
            UUID uuid = UUID.randomUUID();
            String token = String.valueOf(uuid);
            
            authorizationService.addTokenByUser(cloudId, cloudName, token, userName, clientType);
            // has-connected-clients is sent only for users with sync or backup enabled; for others
            // the header is absent rather than false.
            if(user.isSyncEnabled() || user.isBackupEnabled()){
                List<DeviceElement> devices = deviceManagementService.getDevicesForUser(cloudId, cloudName, userName);
                if(devices != null && !devices.isEmpty()){
                    response.setHeader("has-connected-clients", TRUE);
                }else{
                    response.setHeader("has-connected-clients", FALSE);
                }
            }
            // First login is reported once: the flag is cleared and saved, so the next successful
            // login gets firstLogin false.
            if (user.isFirstLogin()) {
                response.setHeader("firstLogin", TRUE);
                user.setFirstLogin(false);
                managementService.updateUserInfo(cloudId, cloudName,user);
            } else {
                response.setHeader("firstLogin",FALSE);
            }
            response.setHeader("token", token);
            // Set last, so an exception anywhere above leaves the status chosen by the matching
            // catch block instead of 202.
            response.setStatus(HttpServletResponse.SC_ACCEPTED);
        } catch (DataIntegrityViolationException e) {
            // This clause comes before the DataAccessException one because
            // DataIntegrityViolationException is a subclass of it; both end in 401.
            logger.trace(INSIDE_AUTHENTICATE_DATA_INTEGRITY_VIOLATION_EXCEPTION
                    + e);
            logger.error(INSIDE_AUTHENTICATE_DATA_INTEGRITY_VIOLATION_EXCEPTION
                    + e.getMessage());
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        } catch (DataAccessException e) {
            logger.trace(INSIDE_AUTHENTICATE_DATA_ACCESS_EXCEPTION + e);
            logger.error(INSIDE_AUTHENTICATE_DATA_ACCESS_EXCEPTION+ e.getMessage());
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        } catch (BaseException e) {
            logger.trace(INSIDE_AUTHENTICATE_BASE_EXCEPTION + e);
            logger.error(INSIDE_AUTHENTICATE_BASE_EXCEPTION+ e.getMessage());
            // BaseException carries its own HTTP status, which is passed through unchanged.
            response.setStatus(e.getErrorStatus());
        } catch (Exception e) {
            logger.trace(EXCEPTION + e);
            logger.error(EXCEPTION+ e.getMessage());
            // Any other exception, including runtime ones such as NullPointerException or
            // ClassCastException, becomes 500.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        return modelAndView;
    }
    /**
     * LDAP form of authenticate: the password arrives AES-encrypted in the ldapPwdEnc header and
     * is checked against the directory instead of the user store. License handling, audit, token
     * and response headers follow the same steps as authenticate.
     */
    @RequestMapping(value = "cloud/{cloudName}/pms/adauthenticate", method = RequestMethod.GET)
    public ModelAndView adAuthenticate(
            @PathVariable("cloudName") String cloudName,
            HttpServletRequest request, HttpServletResponse response) {
        ModelAndView modelAndView = null;
        logger.debug("calling /adauthenticate ...");
        response.setHeader(ACCESS_CONTROL_ALLOW_ORIGIN, "*");
        response.setHeader(ACCESS_CONTROL_ALLOW_METHODS,
                POST_GET_OPTIONS_DELETE);
        response.setHeader(ACCESS_CONTROL_MAX_AGE, "3600");
        response.setHeader(ACCESS_CONTROL_ALLOW_HEADERS,
                X_REQUESTED_WITH_FIRSTLOGIN_TOKEN);
        try {
            String userName = request.getHeader(USER_NAME);
            String deviceName = request.getHeader("deviceName");
            String client = request.getHeader("clientType");
            
            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            
            if (!checkLicense(cl, response)) {
                logger.debug("@@@ Inside authenticate invalid license ...");
                return null;
            }
            cloudName = cl.getCloud().getCloudName();
            int clientType = 1;
            if(client!=null){
                logger.debug("@@@ Inside client selection ..."+client);
                clientType = PCClientTypes.getClientType(client);
            }
            int cloudId = cl.getCloud().getCloudId();
            User user;
            String ldapPwdEnc = request.getHeader("ldapPwdEnc");
            String decryptedPwd = null;
            // When the header is missing or empty, decryptedPwd stays null and null is passed to
            // LDAP.
            if(!StringUtils.isEmpty(ldapPwdEnc)){
                // Decryption errors are logged and swallowed here, leaving decryptedPwd null;
                // decrypt itself also returns null on its own failures.
                try{
                    decryptedPwd = decrypt(ldapPwdEnc, "<IV_PLACEHOLDER>", "<SECRET_KEY>");
                }catch(Exception e){
                    logger.debug("ERROR in decryption ... "+e);
                    logger.error("ERROR in decryption ... "+e.getMessage());
                }
            }
        
            // Only element 0 of the result is read; if it is not a Boolean the cast throws and the
            // outer catch answers 500.
            Object[] ldapAuthResult = ldapService.authenticate(userName, decryptedPwd);
            boolean isAuthenticated = ((Boolean)ldapAuthResult[0]).booleanValue();
            if(!isAuthenticated){
                logger.debug("NOTINSIDEAUTHENTICATE LDAP ENABLED ..............");
                // A rejected directory login answers 400, not 401, and writes no audit entry or
                // token.
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                return null;
            }
            // The user record is loaded only after LDAP accepts the credentials; the stored
            // password is not consulted on this path.
            user = managementService.getUserDetails(cloudId, cloudName, userName);
            // Same normalization as in authenticate, written as one condition: null, empty or
            // "portal" in any case give "portal", e.g. "IOS" gives "ios".
            if (StringUtils.isEmpty(client)
                    || client.equalsIgnoreCase(PORTAL)) {
                client = PORTAL;
            } else {
                client = client.toLowerCase();
            }
            auditHistoryService.saveStatisticToDatabase(cloudId, cloudName,
                    "logged into " + client, userName, "", deviceName, System.currentTimeMillis(),
                    PCActionTypes.LOGIN.getActionTypeValue());
            UUID uuid = UUID.randomUUID();
            String token = String.valueOf(uuid);
            
            authorizationService.addTokenByUser(cloudId, cloudName, token, userName, clientType);
            if(user.isSyncEnabled() || user.isBackupEnabled()){
                List<DeviceElement> devices = deviceManagementService.getDevicesForUser(cloudId, cloudName, userName);
                if(devices != null && !devices.isEmpty()){
                    response.setHeader("has-connected-clients", TRUE);
                }else{
                    response.setHeader("has-connected-clients", FALSE);
                }
            }
            if (user.isFirstLogin()) {
                response.setHeader("firstLogin", TRUE);
                user.setFirstLogin(false);
                managementService.updateUserInfo(cloudId, cloudName,user);
            } else {
                response.setHeader("firstLogin",FALSE);
            }
            response.setHeader("token", token);
            response.setStatus(HttpServletResponse.SC_ACCEPTED);
        } catch (DataIntegrityViolationException e) {
            logger.trace(INSIDE_AUTHENTICATE_DATA_INTEGRITY_VIOLATION_EXCEPTION
                    + e);
            logger.error(INSIDE_AUTHENTICATE_DATA_INTEGRITY_VIOLATION_EXCEPTION
                    + e.getMessage());
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        } catch (DataAccessException e) {
            logger.trace(INSIDE_AUTHENTICATE_DATA_ACCESS_EXCEPTION + e);
            logger.error(INSIDE_AUTHENTICATE_DATA_ACCESS_EXCEPTION+ e.getMessage());
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        } catch (BaseException e) {
            logger.trace(INSIDE_AUTHENTICATE_BASE_EXCEPTION + e);
            logger.error(INSIDE_AUTHENTICATE_BASE_EXCEPTION+ e.getMessage());
            response.setStatus(e.getErrorStatus());
        } catch (Exception e) {
            // Same 500 mapping as authenticate, with its own log text.
            logger.trace("Exception   :" + e);
            logger.error("Exception   :" + e.getMessage());
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        return modelAndView;
    }
    
    /**
     * Only checks credentials against LDAP and answers 202 or 400. There is no license check,
     * audit entry or token, and the ldapPwdEnc header value is passed to LDAP unchanged.
     */
    @RequestMapping(value = "cloud/{cloudName}/pms/adauthenticated", method = RequestMethod.GET)
    public ModelAndView adAuthenticated(
            @PathVariable("cloudName") String cloudName,
            HttpServletRequest request, HttpServletResponse response) {
        ModelAndView  modelAndView = null;
        logger.debug("calling /adauthenticate ...");
        response.setHeader(ACCESS_CONTROL_ALLOW_ORIGIN, "*");
        response.setHeader(ACCESS_CONTROL_ALLOW_METHODS,
                POST_GET_OPTIONS_DELETE);
        response.setHeader(ACCESS_CONTROL_MAX_AGE, "3600");
        response.setHeader(ACCESS_CONTROL_ALLOW_HEADERS,
                X_REQUESTED_WITH_FIRSTLOGIN_TOKEN);
        try {
            String userName = request.getHeader(USER_NAME);
            String ldapPwdEnc = request.getHeader("ldapPwdEnc");
            Object[] ldapAuthResult = ldapService.authenticate(userName, ldapPwdEnc);
            boolean isAuthenticated = ((Boolean)ldapAuthResult[0]).booleanValue();
            if(isAuthenticated){
                logger.debug(" AUTHENTICATE LDAP ENABLED ..............");
                response.setStatus(HttpServletResponse.SC_ACCEPTED);
                return modelAndView;
            }else{
                logger.debug("NOTINSIDEAUTHENTICATE LDAP ENABLED ..............");
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                return null;
            }
        }catch (Exception e) {
            logger.trace(EXCEPTION + e);
            logger.error(EXCEPTION+ e.getMessage());
        }
        return modelAndView;
    }
    
    /**
     * Answers 200 and nothing else; being synchronized on the controller instance, concurrent
     * pings run one at a time.
     */
    @RequestMapping(value = "/pms/ping/", method = RequestMethod.GET)
    public synchronized void testping(HttpServletRequest request, HttpServletResponse response) {
        logger.debug(" Inside privacy gateway ....");
        response.setStatus(HttpServletResponse.SC_OK);
    }
    
    /**
     * Returns the MD5 digest of input as lower-case hex. The signum 1 makes BigInteger read the 16
     * bytes as unsigned, so the value is never negative. toString(16) prints no leading zeros, so
     * a digest starting with byte 0x0a yields 31 characters instead of 32.
     */
    public static String md5(String input) throws NoSuchAlgorithmException {
         
        String md5 = null;
         
        MessageDigest md = MessageDigest.getInstance("MD5");  //Create MessageDigest object for MD5
        
        // getBytes uses the platform default charset, so the same non-ASCII input can hash
        // differently on JVMs with different defaults.
        byte[] messageDigest = md.digest(input.getBytes());   //Update input string in message digest
         
        BigInteger number = new BigInteger(1, messageDigest); //Converts message digest value in base 16 (hex)
         
        md5 = number.toString(16);
 
        return md5;
    }
    
    /**
     * Decrypts Base64 text with AES in CFB8 mode. Any failure, such as bad Base64 or a key or IV
     * of the wrong length, is logged at trace level and makes the method return null instead of
     * throwing.
     */
    public String decrypt(String encryptedData, String initialVectorString,String secretKey) {
        String decryptedData =  null;
        try {
            // The key bytes are the ASCII hex characters of md5(secretKey), not the 16 raw digest
            // bytes, so a 32-character digest string gives a 32-byte AES key.
            SecretKeySpec skeySpec = new SecretKeySpec(md5(secretKey).getBytes(), "AES");
            // The IV string's default-charset bytes must number 16, the AES block size, or
            // cipher.init throws and null is returned.
            IvParameterSpec initialVector = new IvParameterSpec(initialVectorString.getBytes());
            // CFB8 works on one byte at a time, so NoPadding accepts any ciphertext length and the
            // plaintext is exactly as long as the decoded ciphertext.
            Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, initialVector);
             byte[] encryptedByteArray = new Base64().decode(encryptedData.getBytes());
             byte[] decryptedByteArray = cipher.doFinal(encryptedByteArray);
             // The decrypted bytes are read as UTF-8 whatever the platform charset is.
             decryptedData = new String(decryptedByteArray,"UTF8");
        }catch(Exception e) {
            logger.trace("Problem decrypting the data", e);
        }
        return decryptedData;
    }
	
	/**
	 * Refreshes the PCI authorization tokens of every user in the cloud, answering 200 on success
	 * and 500 on any exception. Unlike the login handlers it sets no cross-origin headers and
	 * passes the path's cloud name, not the license's, to the token service.
	 */
	@RequestMapping(value = "cloud/{cloudName}/update/user/pcitoken", method = RequestMethod.POST)
    public void updateUserPciToken(
            @PathVariable("cloudName") String cloudName,
            HttpServletRequest request, HttpServletResponse response) {
        try { 
            CloudLicenseTo cl = licenseService.validateLicense(cloudName);
            // On a failed check only an error is logged; any status is left to checkLicense.
            if (!checkLicense(cl, response)) {
                logger.error("INVALID CLOUD LICENSE .... ");
                return;
            }
            int cloudId = cl.getCloud().getCloudId();
            pciAuthorizationTokensService.updateAllUserTokens(cloudId, cloudName);
            response.setStatus(HttpServletResponse.SC_OK);
        } catch (Exception e) {
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            logger.trace("error trying to load elements  ..........." + e);
            logger.error("error trying to load elements  ..........."+ e.getMessage());
        }
    }
    

}
