/*
 * Maps stored privacy gateway, BluKrypt host and Mongo settings records to their element forms and
 * back, and keeps dependent sync, backup and office backup policies in step when a gateway or host
 * is saved. Each save first persists through the DAO and then reloads and re-saves the affected
 * policies with a fresh last-modified timestamp, and for sync and backup policies the matching
 * user records too. Server details hold a components property map in which the software update
 * password is stored AES-encrypted and Base64-encoded. encrypt and decrypt share one static key,
 * so a value written by one can only be read back with the same configured key.
 */
package com.zallavia.bp.service.impl;

import com.zallavia.bp.service.PrivacyGatewayService;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.paracloud.element.MSAppBluKryptElement;
import com.zallavia.paracloud.element.MongoPropertiesElement;
import com.zallavia.paracloud.element.PrivacyGatewayElement;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.dao.MongoPropertiesDao;
import com.zallavia.pcbd.dao.OfficeBackupPolicyDao;
import com.zallavia.pcbd.dao.PrivacyGateWayDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.BluVault;
import com.zallavia.pcbd.domain.MSAppBluKrypt;
import com.zallavia.pcbd.domain.MongoProperties;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.PrivacyGateway;
import com.zallavia.pcsd.dao.SyncPolicyDao;
import com.zallavia.pcsd.domain.SyncPolicy;

import java.security.Key;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;


/**
 * This class provides the implementation of PrivacyGatewayService .
 */
@Service
public class PrivacyGatewayServiceImpl implements PrivacyGatewayService {

	private static Logger logger = LoggerFactory
			.getLogger(PrivacyGatewayServiceImpl.class);
	/**
	 * Transformation name with no mode or padding, so both directions use the provider's default
	 * for AES; encrypt and decrypt must keep using the same name or stored values stop decoding.
	 */
	private static final String ALGO = "AES";
    // The key comes from the setting software.update.password.key, not from the code.
    private static final byte[] keyValue = PCHelperConstant.getProperty("software.update.password.key").getBytes();

	@Resource
	private PrivacyGateWayDao privacyGatewayDao;

	@Resource
	private MongoPropertiesDao mongoPropertiesDao;
	
    @Resource
    SyncPolicyDao syncPolicyDao;
	
    @Resource
    BackupPolicyDao backupPolicyDao;
	
    @Resource
    OfficeBackupPolicyDao oneDriveBackupPolicyDao;
	
	@Resource
	UserDao userDao;

	/**
	 * This method retrieves all privacy gateways of the given cloud.
	 * 
	 * @param cloudId
	 *            id of the cloud.
	 * @return list of {@link PrivacyGatewayElement} .
	 */
	@Override
	public List<PrivacyGatewayElement> getAllGateways(int cloudId) {
		// Each gateway is mapped on its own; only summary fields are copied, so components
		// properties never appear in this list.
		List<PrivacyGateway> privacyGatewayList = privacyGatewayDao
				.getAllGateways(cloudId);
		List<PrivacyGatewayElement> elements = new ArrayList<PrivacyGatewayElement>();
		for (PrivacyGateway privacyGateway : privacyGatewayList) {
			PrivacyGatewayElement element = getPrivacyGatewayElement(privacyGateway);
			elements.add(element);
		}
		return elements;

	}

	@Override
	public List<MongoPropertiesElement> getAllMongoProperties(int cloudId) {
		List<MongoProperties> mongoPropertiesList = mongoPropertiesDao
				.getAllMongoProperties(cloudId);
		List<MongoPropertiesElement> elements = new ArrayList<MongoPropertiesElement>();
		for (MongoProperties mongoProperties :mongoPropertiesList){
			MongoPropertiesElement mongoPropertiesElement = new MongoPropertiesElement();
			try {
				// Copies same-named properties from the entity onto the element; a record that
				// fails here or on the id below is logged and left out, so the result can be
				// shorter than the DAO list.
				BeanUtils.copyProperties(mongoPropertiesElement, mongoProperties);
				// The ObjectId is turned into its String form so it can later be rebuilt with new
				// ObjectId in updateMongoProperties.
				mongoPropertiesElement.setId(mongoProperties.getId().toString());
				elements.add(mongoPropertiesElement);
			}catch(Exception e) {
				logger.trace("Error failed to getAllMongoProperties ..."+ e); 
		        logger.error("Error failed to getAllMongoProperties ..."+ e.getMessage());
			}
		}
		return elements;
	}

	/**
	 * Convert Document to PrivacyGatewayElement.
	 * 
	 * @param privacyGateway
	 * @return PrivacyGatewayElement.
	 */
	private PrivacyGatewayElement getPrivacyGatewayElement(
			PrivacyGateway privacyGateway) {
		// A null input yields null, which getAllGateways would add to its list as is.
		PrivacyGatewayElement element = null;
		if (privacyGateway != null) {
			element = new PrivacyGatewayElement();
			element.setGatewayName(privacyGateway.getGatewayName());
			element.setType(privacyGateway.getType());
			element.setProductType(privacyGateway.getProductType());
			element.setNoOfThreadsUsed(privacyGateway.getNoOfThreadsUsed());
			logger.debug(".................."+privacyGateway.isActive());
			element.setActive(privacyGateway.isActive());
		}
		return element;
	}

	/**
	 * This method is responsible for creating or updating the privacy gateway
	 * of the given cloud.
	 * 
	 * @param cloudId
	 *            id of the cloud.
	 * @param element
	 *            {@link PrivacyGatewayElement}.
	 * @param cloudName
	 *            name of the cloud.
	 * @return true if the gateway is not mapped to any policy of its product
	 *         type, false otherwise.
	 */
	@Override
	public boolean saveorUpdateGateway(int cloudId,PrivacyGatewayElement element, String cloudName)  {
		// The gateway is saved before the policy check, so a false result still leaves the new
		// settings stored.
		privacyGatewayDao.saveorUpdateGateway(cloudId,element);
		logger.debug("......."+element.isActive());
		
		// The check returns true when no policy of the gateway's product type names it; for
		// product type "both" it checks nothing and returns true, so both branches below run.
		if (checkPrivacyGatewayIsMapped(element,cloudId,cloudName)) {

			if ("blusync".equalsIgnoreCase(element.getProductType())
					|| "both".equalsIgnoreCase(element.getProductType())) {
				// Updating all sync policies
				List<SyncPolicy> syncpolicyes = syncPolicyDao.getAllSyncPolicy(cloudId,cloudName);
				for (SyncPolicy syncpolicy : syncpolicyes) {
					// Every policy of the cloud is touched, not only the ones that list this
					// gateway, so all of them look changed to anything comparing timestamps.
					syncpolicy.setLastModifiedTimestamp(System.currentTimeMillis());
					syncPolicyDao.saveSyncPolicy(cloudId, cloudName, syncpolicy);
				}
				// User records are updated only after every sync policy has been saved, keyed by
				// policy name.
				syncpolicyes.forEach(childSyncPolcies -> 
				userDao.updateSyncPolicyModifiedTime(cloudId, childSyncPolcies.getPolicyName()));
				
			}
			if ("bluvault".equalsIgnoreCase(element.getProductType())
					|| "both".equalsIgnoreCase(element.getProductType())) {
				// Backup policies are loaded by cloud id alone, unlike sync policies which also
				// take the cloud name.
				List<BackupPolicy> backupPolicyes = backupPolicyDao
						.getAllBackupPolicies(cloudId);
				for (BackupPolicy backupPolicy : backupPolicyes) {
					backupPolicy.setLastModifiedTimestamp(System.currentTimeMillis());
					backupPolicyDao.saveBackupPolicy(cloudId, cloudName,backupPolicy);
				}
				backupPolicyes.forEach(childBackupPolcies -> userDao.updateBackupPolicyModifiedTime(cloudId, childBackupPolcies.getPolicyName()));
			}
			return true;
		}
		return false;
	}

	@Override
	public List<String> deleteGateway(int cloudId, String gatewayName) {
		return privacyGatewayDao.deleteGateway(cloudId,gatewayName);
	}

	@Override
	public void saveorUpdateGateway(int cloudId, PrivacyGatewayElement element) {
		// Persists only; unlike the three-argument overload it neither checks mappings nor touches
		// any policy timestamps.
		privacyGatewayDao.saveorUpdateGateway(cloudId, element);
	}

	/**
	 * Returns false on the first policy whose gateway list holds a name equal, ignoring case, to
	 * the element's name; e.g. a sync policy listing "GW1" and an element "gw1" of type blusync
	 * gives false. Any other product type, including "both", falls through to true.
	 */
	private boolean checkPrivacyGatewayIsMapped(PrivacyGatewayElement element,int cloudID,String cloudName) {
		// CHECK Privacy gateway is already mapped to sync policies or not
		if ("blusync".equalsIgnoreCase(element.getProductType())) {
			List<SyncPolicy> syncpolicyes = syncPolicyDao.getAllSyncPolicy(cloudID,cloudName);
			for (SyncPolicy syncpolicy : syncpolicyes) {
				// Policies with a null or empty gateway list are skipped rather than iterated.
				if (!CollectionUtils.isEmpty(syncpolicy.getPrivacyGateways())) {
					for (PrivacyGateway gateway : syncpolicy
							.getPrivacyGateways()) {
						if (gateway.getGatewayName().equalsIgnoreCase(
								element.getGatewayName())) {
							return false;
						}

					}
				}

			}
		} else {
			if ("bluvault".equalsIgnoreCase(element.getProductType())) {
				// CHECK Privacy gateway is already mapped to backup policies or
				// not
				List<BackupPolicy> backuppolicyes = backupPolicyDao
						.getAllBackupPolicies(cloudID);
				for (BackupPolicy backupPolicy : backuppolicyes) {
					if (!CollectionUtils.isEmpty(backupPolicy
							.getPrivacyGateways())) {
						for (PrivacyGateway gateway : backupPolicy
								.getPrivacyGateways()) {
							if (gateway.getGatewayName().equalsIgnoreCase(
									element.getGatewayName())) {
								return false;
							}

						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * @param cloudId
	 *            id of the cloud.
	 * @param gatewayName
	 *            String name of the gateway.
	 */
	@Override
	public boolean isGateWayNameExist(int cloudId, String gatewayName) {
		return privacyGatewayDao.isGateWayNameExist(cloudId, gatewayName);
	}

	/*
	 * This is to check whether the given msAppBluKrypt is already exist or not
	 */
	@Override
	public boolean isMSAppBluKryptExist(int cloudId, String name) {
		return privacyGatewayDao.isMSAppBluKryptExist(cloudId, name);
	}

	@Override
	public boolean saveorUpdateMSAppBlukrypt(int cloudId, MSAppBluKryptElement msAppBluKryptElement, String cloudName)  {
		// The host record is saved first; the policy loop below runs whether or not any policy
		// referred to the previous host.
		privacyGatewayDao.saveorUpdateMSAppBlukrypt(cloudId,msAppBluKryptElement);
		// Point office backup policies using the previous host at the new host
		// and touch every policy's timestamp
		List<OfficeBackupPolicy> backupPolicies = oneDriveBackupPolicyDao
				.loadAllOneDriveBackupPolicies(cloudId);
		for (OfficeBackupPolicy backupPolicy : backupPolicies) {
			// The null check comes first because the stored value is the receiver of
			// equalsIgnoreCase; a null prevhost matches nothing, so no host is re-pointed but
			// timestamps are still renewed.
			if (backupPolicy.getOdMsAppBluKrypt() != null && backupPolicy.getOdMsAppBluKrypt()
					.equalsIgnoreCase(msAppBluKryptElement.getPrevhost())) {
				backupPolicy.setOdMsAppBluKrypt(msAppBluKryptElement.getHost());
			}
			if (backupPolicy.getMailMsAppBluKrypt() != null && backupPolicy.getMailMsAppBluKrypt()
					.equalsIgnoreCase(msAppBluKryptElement.getPrevhost())) {
				backupPolicy.setMailMsAppBluKrypt(msAppBluKryptElement.getHost());
			}
			// Set and saved for every office backup policy, changed or not.
			backupPolicy.setLastModifiedTimestamp(System.currentTimeMillis());
			oneDriveBackupPolicyDao.saveOfficeBackupPolicy(cloudId,backupPolicy);
		}
		return true;
	}

	@Override
	public void updateMongoProperties(int cloudId,
			MongoPropertiesElement mongoPropertiesElement) {
		// Built fresh from the element field by field, so any entity field not set here is sent to
		// the DAO with its default value.
		MongoProperties mongoProperties = new MongoProperties();
		try {
			mongoProperties.setMongoIp(mongoPropertiesElement.getMongoIp());
			mongoProperties.setProxyHost(mongoPropertiesElement.getProxyHost());
			mongoProperties.setProxyPassword(mongoPropertiesElement
					.getProxyPassword());
			mongoProperties
					.setProxyPort(mongoPropertiesElement.getProxyPort());
			mongoProperties.setProxyUserName(mongoPropertiesElement
					.getProxyUserName());
			// new ObjectId rejects a string that is not a valid hex object id; that failure lands
			// in the catch below and the DAO is never called.
			mongoProperties.setId(new ObjectId(mongoPropertiesElement.getId()));
			mongoProperties.setArchivedir(mongoPropertiesElement.getArchivedir());
			mongoProperties.setBackupdir(mongoPropertiesElement.getBackupdir());
			mongoProperties.setBackblaze_id(mongoPropertiesElement.getBackblaze_id());
			mongoProperties.setApplication_key(mongoPropertiesElement.getApplication_key());
			mongoProperties.setBackblaze_bucket(mongoPropertiesElement.getBackblaze_bucket());
			mongoProperties.setCustomer_name(mongoPropertiesElement.getCustomer_name());
			mongoProperties.setBackblaze_backup(mongoPropertiesElement.getBackblaze_backup());
			mongoProperties.setEncrypt_backup(mongoPropertiesElement.getEncrypt_backup());
		} catch (Exception e) {
			logger.trace("Error failed to updateMongoProperties ..." + e);
			logger.error("Error failed to updateMongoProperties ..." + e.getMessage());
			// Turns any mapping failure into a 500-status BaseException after logging it.
			throw new BaseException("Error failed to updateMongoProperties", HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		mongoPropertiesDao.updateMongoProperties(cloudId, mongoProperties);
	}

	@Override
	public List<MSAppBluKryptElement> getAllMSAppBlukrypt(int cloudId) {
		List<MSAppBluKrypt> msAppBluKrypts = privacyGatewayDao.getAllMSAppBlukrypt(cloudId);
		List<MSAppBluKryptElement> elements = new ArrayList<MSAppBluKryptElement>();
		// A null or empty DAO result gives an empty list, never null; only host and port are
		// carried over.
		if (!CollectionUtils.isEmpty(msAppBluKrypts)) {
			for (MSAppBluKrypt msAppBluKrypt : msAppBluKrypts) {
				MSAppBluKryptElement element = new MSAppBluKryptElement();
				element.setHost(msAppBluKrypt.getHost());
				element.setPort(msAppBluKrypt.getPort());
				elements.add(element);
			}
		}
		return elements;
	}

	@Override
	public List<String> deleteMSBluKrypt(int cloudId, String gatewayName) {
		return privacyGatewayDao.deleteMSBluKrypt(cloudId,gatewayName);
	}

	@Override
	public void saveorUpdateServerDetailsElement(int cloudId, PrivacyGatewayElement element)  {
		try {
		// A gateway and a BluVault of the same name are both updated when both exist; if neither
		// exists nothing is saved and no error is raised.
		PrivacyGateway details = privacyGatewayDao.getPrivacyGateway(cloudId, element.getGatewayName());

		if (details != null) {
			// Incoming keys overwrite stored ones and absent keys keep their stored values, so a
			// password left out of the request stays as stored.
			details.getComponentsProperties().putAll(element.getComponentsProperties());
			String softwareUpdatePassword = element.getComponentsProperties().get("softwareUpdatePassword");
			if (!StringUtils.isEmpty(softwareUpdatePassword)) {
				// Replaces the plain value just copied by putAll with its encrypted form, so the
				// plain text is never saved.
				details.getComponentsProperties().put("softwareUpdatePassword", encrypt(softwareUpdatePassword));
			}
			privacyGatewayDao.saveGateway(cloudId, details);
		}
		// Looked up even when a gateway was found and saved; a failure here leaves that earlier
		// save in place.
		BluVault bluVault = privacyGatewayDao.getBluVault(cloudId, element.getGatewayName());
		if (bluVault != null) {
			bluVault.getComponentsProperties().putAll(element.getComponentsProperties());
			String softwareUpdatePassword = element.getComponentsProperties().get("softwareUpdatePassword");
			if (!StringUtils.isEmpty(softwareUpdatePassword)) {
				bluVault.getComponentsProperties().put("softwareUpdatePassword", encrypt(softwareUpdatePassword));
			}
			privacyGatewayDao.saveBluVault(cloudId, bluVault);
		}
		}catch(Exception e) {
			logger.trace("Error failed to saveorUpdateServerDetailsElement ..." + e);
			logger.error("Error failed to saveorUpdateServerDetailsElement ..." + e.getMessage());
			// Any failure, including one from encrypt, is logged and rethrown as a 500-status
			// BaseException.
			throw new BaseException("Error failed to saveorUpdateServerDetailsElement", HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		
	}

	@Override
	public PrivacyGatewayElement getServerDetails(int cloudId, String gatewayName)  {
		// Called outside the try, so a DAO failure here reaches the caller, while failures further
		// down are only logged.
		PrivacyGateway details = privacyGatewayDao.getPrivacyGateway(cloudId, gatewayName);
		PrivacyGatewayElement detailsElement = null;
		try {
		
		if (details != null) {
			detailsElement = new PrivacyGatewayElement();
			Map<String, String> componentsProperties = details.getComponentsProperties();
			detailsElement.setComponentsProperties(componentsProperties);
			String softwareUpdatePassword = detailsElement.getComponentsProperties().get("softwareUpdatePassword");
			if(!StringUtils.isEmpty(softwareUpdatePassword)) {
				// Stored values are encrypted by encrypt below; decrypt reverses it so the caller
				// sees the plain password.
				detailsElement.getComponentsProperties().put("softwareUpdatePassword", decrypt(softwareUpdatePassword));
			}
		}else {
			// The BluVault is consulted only when no gateway of that name exists; only this branch
			// sets the gateway name on the element.
			BluVault bluVault = privacyGatewayDao.getBluVault(cloudId, gatewayName);
			if (bluVault != null) {
				detailsElement = new PrivacyGatewayElement();
				detailsElement.setComponentsProperties(bluVault.getComponentsProperties());
				detailsElement.setGatewayName(bluVault.getBluVaultName());
				String softwareUpdatePassword = detailsElement.getComponentsProperties().get("softwareUpdatePassword");
				if(!StringUtils.isEmpty(softwareUpdatePassword)) {
					detailsElement.getComponentsProperties().put("softwareUpdatePassword", decrypt(softwareUpdatePassword));
				}
			}
		}
		
		
		}catch (Exception e) {
			// Failures are logged and not rethrown, so the caller may get an element whose
			// password is still encrypted, or null; null is also returned when neither record
			// exists.
			logger.trace(""+e);
			logger.error(""+e.getMessage());
			logger.debug("Exception ",e);
		}
		return detailsElement;
	}

	private static Key generateKey() throws Exception {
        // A new key object is built on each call from the shared static bytes.
        Key key = new SecretKeySpec(keyValue, ALGO);
        return key;
    }
	
	public static String decrypt(String encryptedData) throws Exception {
        Key key = generateKey();
        Cipher c = Cipher.getInstance(ALGO);
        c.init(Cipher.DECRYPT_MODE, key);
        // The MIME decoder skips line separators, so the newline-wrapped text made by encrypt
        // decodes back to the original bytes.
        byte[] decordedValue = Base64.getMimeDecoder().decode(encryptedData);
        byte[] decValue = c.doFinal(decordedValue);
        // Uses the platform default charset, matching getBytes in encrypt, so round trips hold
        // only on the same default charset.
        String decryptedValue = new String(decValue);
       return decryptedValue;
   }
	public static String encrypt(String data) throws Exception {
        Key key = generateKey();
        Cipher c = Cipher.getInstance(ALGO);
        c.init(Cipher.ENCRYPT_MODE, key);
        byte[] encVal = c.doFinal(data.getBytes());
        // The MIME encoder breaks output into 76-character lines, each holding 57 input bytes,
        // with no separator after the last line; when the byte count is a positive multiple of 57
        // the last line is full and a newline is appended. E.g. 16 bytes encode to 24 characters
        // with no newline, while 912 bytes give 12 full lines ending in a newline.
        String encryptedValue = Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(encVal) + (encVal.length % 57 == 0 && encVal.length > 0 ? "\n" : "");
       return encryptedValue;
   }
	

}
