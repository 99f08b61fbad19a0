/*
 * Manages folders that users add per device on top of their backup policy, and builds the policy
 * view a device client needs. A new folder arrives as an element. Its path is lowercased and its
 * doubled or space-split backslashes are collapsed, and it gets a leading slash for OUTLOOK and
 * ONEDRIVE devices. It is then checked against the device's stored user folders and the policy
 * defaults of the same type before the DAO saves it. The device's mapped user decides which policy
 * is read: the office policy or the regular backup policy. The read methods either copy stored
 * rows into elements or merge policy defaults, filters, size limit and user folders into one
 * response object.
 */
package com.zallavia.bp.service.impl;

import com.zallavia.bp.service.UserDefinedFolderService;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.paracloud.element.BluSyncPortalBackupPolicyElement;
import com.zallavia.paracloud.element.InclusionFilterElement;
import com.zallavia.paracloud.element.UserDefinedFolderElement;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.ExcludedFoldersDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.dao.UserDefinedFoldersDao;
import com.zallavia.pcbd.domain.BackupFolders;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.ExcludedFolders;
import com.zallavia.pcbd.domain.InclusionFilter;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcbd.domain.UserDefinedFolders;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class UserDefinedFolderServiceImpl implements UserDefinedFolderService {

    private static Logger logger = LoggerFactory.getLogger(UserDefinedFolderServiceImpl.class);

    /**
     * Reads and writes user-defined folder rows, keyed by cloud, device UUID and user name, for
     * both inclusion and exclusion types.
     */
    @Resource
    private UserDefinedFoldersDao userDefinedFoldersDao;

    @Resource
    private ExcludedFoldersDao excludedFoldersDao;

    @Autowired
    private DeviceDao deviceDao;

    /**
     * Resolves a User by name and loads that user's backup or office policy by policy name.
     */
    @Resource
    private UserDao userDao;


    /**
     * Builds a UserDefinedFolders entity from the element and hands it to the private overload,
     * which does the duplicate check and the save. Nothing is returned, so a caller cannot tell
     * whether the folder was stored or skipped.
     */
    @Override
    public void saveUserDefinedFolders(int cloudId, String cloudName, UserDefinedFolderElement userDefinedFolderElement) {

        UserDefinedFolders userDefinedFolders = new UserDefinedFolders();


        // transfer data from element to entity
        setFolderPathWithLowerCaseAndRemovedExtraSlash(userDefinedFolderElement, userDefinedFolders);

        userDefinedFolders.setDeviceUUID(userDefinedFolderElement.getDeviceUUID());

        userDefinedFolders.setUserName(userDefinedFolderElement.getUserName());

        userDefinedFolders.setFolderType(userDefinedFolderElement.getFolderType());

        // The device is looked up here only to decide on the leading slash; the private overload
        // looks it up again and is the one that rejects an unknown device.
        Device device = deviceDao.getDeviceInfoByUUID(cloudId, null, userDefinedFolders.getDeviceUUID());

        // The OS type is compared without regard to case, so "outlook" and "OneDrive" qualify as
        // well. For example, a path "inbox\archive" is stored as "/inbox\archive", while a path
        // that already starts with "/" is left as is.
        if (device != null
                && (device.getOsType().equalsIgnoreCase("OUTLOOK")
                        || device.getOsType().equalsIgnoreCase("ONEDRIVE"))) {
            logger.debug("... folder path for office .. device... " + userDefinedFolders.getFolderPath());
            if (!userDefinedFolders.getFolderPath().startsWith("/")) {
                userDefinedFolders.setFolderPath("/" + userDefinedFolders.getFolderPath());
            }
        }
        saveUserDefinedFolders(cloudId, cloudName, userDefinedFolders);

    }

    private void setFolderPathWithLowerCaseAndRemovedExtraSlash(UserDefinedFolderElement userDefinedFolderElement,
            UserDefinedFolders userDefinedFolders) {

        String folderPath = userDefinedFolderElement.getFolderPath().toLowerCase();

        String removeExtraSlash = folderPath.replace("\\\\", "\\");
        String removeExtraSlashAndSpace = removeExtraSlash.replace("\\ \\", "\\");
        userDefinedFolders.setFolderPath(removeExtraSlashAndSpace);
    }

    /**
     * Works on an already normalized entity and stores it only when a User matches the device's
     * mapped name and the folder type is INCLUSION or EXCLUSION. Any other type, or a mapped name
     * with no matching User, returns without saving and without an error.
     */
    private void saveUserDefinedFolders(int cloudId, String cloudName,
            com.zallavia.pcbd.domain.UserDefinedFolders userDefinedFolders) {

        // the folder is saved only if it is neither already user defined nor a policy default
        Device device = deviceDao.getDeviceInfoByUUID(cloudId, null, userDefinedFolders.getDeviceUUID());
        // An unknown device, or one with no mapped user, is rejected with code 204 before any policy is read.
        if (device == null || StringUtils.isEmpty(device.getUserName())) {
            throw new BaseException("No user mapped for the device", HttpServletResponse.SC_NO_CONTENT);
        }

        // The user name comes from the device mapping, not from the element, so the duplicate
        // check uses the lists of the mapped user.
        String userName = device.getUserName();
        User user = userDao.getUserByName(cloudId, userName);
        if (user != null) {


            List<BackupFolders> backupFoldersList = new ArrayList<>();
            List<ExcludedFolders> excludedFoldersList = new ArrayList<>();

            // devices with a device type other than backup use the office backup policy
            if (device != null && !StringUtils.isEmpty(device.getDeviceType())
                    && !device.getDeviceType().equalsIgnoreCase("BACKUP")) {
                // In this branch the defaults are the OneDrive backup and excluded folder lists of
                // the office policy named by the user's odb policy name.
                final OfficeBackupPolicy odbBackupPolicyByPolicyName = userDao.getOfficeBackupPolicyByPolicyName(cloudId,
                        user.getOdbPolicyName());
                backupFoldersList = odbBackupPolicyByPolicyName.getOdBackupFolders();
                excludedFoldersList = odbBackupPolicyByPolicyName.getOdExcludedFolders();

            } else {
                // A device whose type is BACKUP in any case, or that has no type at all, takes its
                // defaults from the regular backup policy named by getPolicyName.
                BackupPolicy backupPolicy = userDao.getBackupPolicyByPolicyName(cloudId, user.getPolicyName());
                backupFoldersList = backupPolicy.getBackupFolders();
                excludedFoldersList = backupPolicy.getExcludedFolders();
            }

            // For inclusion, the defaults are the policy's backup folders and the existing set is
            // the device's stored inclusion folders for this user.
            if (userDefinedFolders.getFolderType().equals(PCHelperConstant.FOLDER_TYPE.INCLUSION.toString())) {

                List<String> defaultFoldersList = new ArrayList<>();

                if (!CollectionUtils.isEmpty(backupFoldersList)) {
                    for (BackupFolders backupFolders : backupFoldersList) {

                        defaultFoldersList.add(backupFolders.getFolderPath());
                    }
                }

                List<String> defaultFoldersListInLower = new ArrayList<>();
                // Defaults go through the same lowercasing and backslash collapsing as the new
                // path, so a policy entry "C:\\Data" matches a new folder "c:\data".
                removeExtraSlashAndConverLowerCase(defaultFoldersList, defaultFoldersListInLower);

                List<UserDefinedFolders> userDefinedFoldersList =
                        userDefinedFoldersDao.getAllUserDefinedInclusionFolders(cloudId, cloudName, userDefinedFolders.getDeviceUUID(), userName);

                List<String> existingUserDefinedFolders = new ArrayList<>();
                if (!CollectionUtils.isEmpty(userDefinedFoldersList)) {
                    for (UserDefinedFolders definedFolders : userDefinedFoldersList) {

                        existingUserDefinedFolders.add(definedFolders.getFolderPath());
                    }
                }

                List<String> existingUserDefinedFoldersForRmvdExtraSlash = new ArrayList<>();

                // Stored folders are normalized before comparison as well, so rows that kept
                // capitals or doubled backslashes still count as duplicates.
                removeExtraSlashAndConverLowerCase(existingUserDefinedFolders, existingUserDefinedFoldersForRmvdExtraSlash);

                // The folder is saved only if its path is in neither list. contains uses exact
                // string equality, so a trailing slash or a forward slash in place of a backslash
                // makes two paths distinct.
                if ((!(existingUserDefinedFoldersForRmvdExtraSlash.contains(userDefinedFolders.getFolderPath())))
                        && (!(defaultFoldersListInLower.contains(userDefinedFolders.getFolderPath())))) {

                    userDefinedFoldersDao.saveUserDefinedFolders(cloudId, cloudName, userDefinedFolders);

                }

            }

            // The exclusion check mirrors the inclusion one but compares against the policy's
            // excluded folders and the device's stored exclusion folders. Since a folder type
            // equals at most one constant, at most one of the two blocks runs.
            if (userDefinedFolders.getFolderType().equals(PCHelperConstant.FOLDER_TYPE.EXCLUSION.toString())) {
                List<String> defaultFoldersList = new ArrayList<>();

                if (!CollectionUtils.isEmpty(excludedFoldersList)) {
                    for (ExcludedFolders excludedFolders : excludedFoldersList) {

                        defaultFoldersList.add(excludedFolders.getFolderPath());
                    }
                }

                List<String> defaultFoldersListInLower = new ArrayList<>();
                removeExtraSlashAndConverLowerCase(defaultFoldersList, defaultFoldersListInLower);


                List<UserDefinedFolders> userExcludedFoldersList =
                        userDefinedFoldersDao.getAllUserDefinedExclusionFolders(cloudId, cloudName, userDefinedFolders.getDeviceUUID(), userName);

                List<String> existingUserExcludedFolders = new ArrayList<>();
                if (!CollectionUtils.isEmpty(userExcludedFoldersList)) {
                    for (UserDefinedFolders definedFolders : userExcludedFoldersList) {

                        existingUserExcludedFolders.add(definedFolders.getFolderPath());
                    }
                }


                List<String> existingUserExcludedFoldersForRmvdExtraSlash = new ArrayList<>();


                removeExtraSlashAndConverLowerCase(existingUserExcludedFolders, existingUserExcludedFoldersForRmvdExtraSlash);



                if ((!(existingUserExcludedFoldersForRmvdExtraSlash.contains(userDefinedFolders.getFolderPath())))
                        && (!(defaultFoldersListInLower.contains(userDefinedFolders.getFolderPath())))) {

                    userDefinedFoldersDao.saveUserDefinedFolders(cloudId, cloudName, userDefinedFolders);
                }
            }



        }

    }



    /**
     * Fills the second list, which the caller supplies, with normalized copies of the first. Each
     * path is lowercased, then doubled backslashes and backslash-space-backslash sequences are
     * collapsed to one backslash, the same steps as
     * setFolderPathWithLowerCaseAndRemovedExtraSlash. Order is kept and duplicates stay; an empty
     * input adds nothing.
     */
    private void removeExtraSlashAndConverLowerCase(List<String> folderPathList, List<String> foldersPathForRmvdExtraSlash) {

        List<String> folderPathListToLowerCase = new ArrayList<>();

        folderPathListToLowerCase = folderPathList.stream().map(String::toLowerCase).collect(Collectors.toList());

        for (String folderPath : folderPathListToLowerCase) {
            String removeExtraSlash = folderPath.replace("\\\\", "\\");
            String removeExtraSlashAndSpace = removeExtraSlash.replace("\\ \\", "\\");
            foldersPathForRmvdExtraSlash.add(removeExtraSlashAndSpace);

        }

    }

    /**
     * Returns the device's stored inclusion folders for this user as elements.
     * BeanUtils.copyProperties copies each property whose name and type match between entity and
     * element, so fields present on only one side stay unset.
     */
    @Override
    public List<UserDefinedFolderElement> getAllUserDefinedInclusionFolders(int cloudId, String cloudName,
            String deviceUUID, String userName) {
        List<UserDefinedFolders> userDefinedFoldersList =
                userDefinedFoldersDao.getAllUserDefinedInclusionFolders(cloudId, cloudName, deviceUUID, userName);
        List<UserDefinedFolderElement> elements = new ArrayList<>();
        for (UserDefinedFolders userDefinedFolders : userDefinedFoldersList) {
            UserDefinedFolderElement element = new UserDefinedFolderElement();
            BeanUtils.copyProperties(userDefinedFolders, element);
            elements.add(element);
        }

        return elements;

    }


    /**
     * Passes the arguments straight to the DAO. The path is not lowercased or slash-collapsed
     * here, so the caller must send the form in which it was stored.
     */
    @Override
    public void deleteUserDefinedFolder(int cloudId, String cloudName, String folderPath, String deviceUUID, String userName, String folderType) {
        userDefinedFoldersDao.deleteUserDefinedFolder(cloudId, cloudName, folderPath, deviceUUID, userName, folderType);
    }

    /**
     * Builds the policy view for one device. The policy read depends on the device's OS type:
     * ONEDRIVE and OUTLOOK are matched without regard to case, and every other type falls to the
     * regular backup policy. If no User matches the mapped name, an empty element is returned
     * rather than an error.
     */
    @Override
    public BluSyncPortalBackupPolicyElement getBluSyncPortalBackupPolicy(int cloudId, String cloudName,
            String deviceUUID) {

        Device device = deviceDao.getDeviceInfoByUUID(cloudId, null, deviceUUID);
        if (device == null || StringUtils.isEmpty(device.getUserName())) {
            throw new BaseException("No user mapped for the device", HttpServletResponse.SC_NO_CONTENT);
        }

        String userName = device.getUserName();

        User user = userDao.getUserByName(cloudId, userName);
        BluSyncPortalBackupPolicyElement element = new BluSyncPortalBackupPolicyElement();
        if (user != null) {
            // ONEDRIVE devices take filters, size limit and default folders from the OneDrive part
            // of the office policy named by the user's odb policy name.
            if (Device.TYPE.ONEDRIVE.toString().equalsIgnoreCase(device.getOsType())) {
                final OfficeBackupPolicy backupPolicy = userDao.getOfficeBackupPolicyByPolicyName(cloudId,
                        user.getOdbPolicyName());
                final List<InclusionFilter> filters = backupPolicy.getOdInclusionFilter();

                // Filter type and file types are set only when the policy has filters, because
                // getFilter reads the first entry. getFilter is called twice with the same input
                // and yields equal values both times.
                if (!CollectionUtils.isEmpty(filters)) {
                    element.setFilterType(getFilter(filters, backupPolicy.getOdFilterType()).getFilterType());
                    element.setFileTypes(getFilter(filters, backupPolicy.getOdFilterType()).getFilters());
                }
                element.setMaxSizeAllowed(backupPolicy.getOdMaxFileSize());
                List<String> defaultFoldersList = new ArrayList<>();
                for (BackupFolders backupFolders : backupPolicy.getOdBackupFolders()) {

                    defaultFoldersList.add(backupFolders.getFolderPath());
                }

                // Default folders and the user folders below are returned as stored, without the
                // lowercasing and slash collapsing applied when saving.
                element.setDefaultFolders(defaultFoldersList);

                List<UserDefinedFolders> userDefinedFoldersList =
                        userDefinedFoldersDao.getAllUserDefinedInclusionFolders(cloudId, cloudName, deviceUUID, userName);


                List<String> existingUserDefinedFolders = new ArrayList<>();
                if (!CollectionUtils.isEmpty(userDefinedFoldersList)) {
                    for (UserDefinedFolders definedFolders : userDefinedFoldersList) {

                        existingUserDefinedFolders.add(definedFolders.getFolderPath());
                    }
                }


                List<UserDefinedFolders> userExcludedFoldersList =
                        userDefinedFoldersDao.getAllUserDefinedExclusionFolders(cloudId, cloudName, deviceUUID, userName);


                List<String> existingUserExcludedFolders = new ArrayList<>();
                if (!CollectionUtils.isEmpty(userExcludedFoldersList)) {
                    for (UserDefinedFolders definedFolders : userExcludedFoldersList) {

                        existingUserExcludedFolders.add(definedFolders.getFolderPath());
                    }
                }
                element.setUserDefinedFolders(existingUserDefinedFolders);
                element.setUserExcludedFolders(existingUserExcludedFolders);
            } else if (Device.TYPE.OUTLOOK.toString().equalsIgnoreCase(device.getOsType())) {
                final OfficeBackupPolicy backupPolicy = userDao.getOfficeBackupPolicyByPolicyName(cloudId,
                        user.getOdbPolicyName());
                final List<InclusionFilter> filters = backupPolicy.getMailInclusionFilter();

                if (!CollectionUtils.isEmpty(filters)) {
                    element.setFilterType(getFilter(filters, backupPolicy.getMailFilterType()).getFilterType());
                    element.setFileTypes(getFilter(filters, backupPolicy.getMailFilterType()).getFilters());
                }
                element.setMaxSizeAllowed(backupPolicy.getMailMaxFileSize());
                List<String> defaultFoldersList = new ArrayList<>();
                for (BackupFolders backupFolders : backupPolicy.getMailBackupFolders()) {

                    defaultFoldersList.add(backupFolders.getFolderPath());
                }

                element.setDefaultFolders(defaultFoldersList);

                List<UserDefinedFolders> userDefinedFoldersList =
                        userDefinedFoldersDao.getAllUserDefinedInclusionFolders(cloudId, cloudName, deviceUUID, userName);


                List<String> existingUserDefinedFolders = new ArrayList<>();
                if (!CollectionUtils.isEmpty(userDefinedFoldersList)) {
                    for (UserDefinedFolders definedFolders : userDefinedFoldersList) {

                        existingUserDefinedFolders.add(definedFolders.getFolderPath());
                    }
                }


                List<UserDefinedFolders> userExcludedFoldersList =
                        userDefinedFoldersDao.getAllUserDefinedExclusionFolders(cloudId, cloudName, deviceUUID, userName);


                List<String> existingUserExcludedFolders = new ArrayList<>();
                if (!CollectionUtils.isEmpty(userExcludedFoldersList)) {
                    for (UserDefinedFolders definedFolders : userExcludedFoldersList) {

                        existingUserExcludedFolders.add(definedFolders.getFolderPath());
                    }
                }
                element.setUserDefinedFolders(existingUserDefinedFolders);
                element.setUserExcludedFolders(existingUserExcludedFolders);
            }

            else {
                // Every other OS type, including a null one, reads the regular backup policy named
                // by the user's policy name.
                final BackupPolicy backupPolicy = userDao.getBackupPolicyByPolicyName(cloudId, user.getPolicyName());
                final List<InclusionFilter> filters = backupPolicy.getInclusionFilter();
                if (!CollectionUtils.isEmpty(filters)) {
                    element.setFilterType(getFilter(filters, backupPolicy.getFilterType()).getFilterType());
                    element.setFileTypes(getFilter(filters, backupPolicy.getFilterType()).getFilters());
                }
                element.setMaxSizeAllowed(backupPolicy.getMaxFileSize());
                List<String> defaultFoldersList = new ArrayList<>();
                for (BackupFolders backupFolders : backupPolicy.getBackupFolders()) {

                    defaultFoldersList.add(backupFolders.getFolderPath());
                }

                element.setDefaultFolders(defaultFoldersList);
                List<UserDefinedFolders> userDefinedFoldersList =
                        userDefinedFoldersDao.getAllUserDefinedInclusionFolders(cloudId, cloudName, deviceUUID, userName);


                List<String> existingUserDefinedFolders = new ArrayList<>();
                if (!CollectionUtils.isEmpty(userDefinedFoldersList)) {
                    for (UserDefinedFolders definedFolders : userDefinedFoldersList) {

                        existingUserDefinedFolders.add(definedFolders.getFolderPath());
                    }
                }


                List<UserDefinedFolders> userExcludedFoldersList =
                        userDefinedFoldersDao.getAllUserDefinedExclusionFolders(cloudId, cloudName, deviceUUID, userName);


                List<String> existingUserExcludedFolders = new ArrayList<>();
                if (!CollectionUtils.isEmpty(userExcludedFoldersList)) {
                    for (UserDefinedFolders definedFolders : userExcludedFoldersList) {

                        existingUserExcludedFolders.add(definedFolders.getFolderPath());
                    }
                }


                // Inclusion and exclusion folders go into separate fields, so the client can tell
                // them apart without a folder type on each path.
                element.setUserDefinedFolders(existingUserDefinedFolders);
                element.setUserExcludedFolders(existingUserExcludedFolders);
            }
        }

        return element;

    }

    /**
     * Merges a policy's filter rows into one element. The name comes from the first row, the type
     * comes from the policy-level value passed in, and the file types join every row's extension
     * with commas. For extensions "pdf" and "docx" the builder holds "pdf,docx," and the ",$"
     * regex strips the final comma to give "pdf,docx". The list must have at least one entry,
     * since get(0) throws on an empty list.
     */
    private InclusionFilterElement getFilter(List<InclusionFilter> filters, String filterType) {
        InclusionFilterElement filterElement = new InclusionFilterElement();
        StringBuilder fileExtensions = new StringBuilder();
        InclusionFilter inclusionFilter = new InclusionFilter();
        inclusionFilter = filters.get(0);
        filterElement.setFilterName(inclusionFilter.getFilterName());
        filterElement.setFilterType(filterType);
        for (InclusionFilter filter : filters) {
            fileExtensions.append(filter.getExtensionName());
            fileExtensions.append(",");
        }
        filterElement.setFilters(fileExtensions.toString().replaceAll(",$", ""));

        return filterElement;
    }

    /**
     * Reads the inclusion folders and then the exclusion folders; each element keeps its folder
     * type.
     */
    @Override
    public List<UserDefinedFolderElement> getAllUserDefinedFolders(int cloudId, String cloudName, String deviceUUID,
            String userName) {
        // The inclusion list returned by the DAO is extended in place with the exclusion rows, so
        // that list must accept addAll.
        List<UserDefinedFolders> userDefinedFoldersList =
                userDefinedFoldersDao.getAllUserDefinedInclusionFolders(cloudId, cloudName, deviceUUID, userName);
        userDefinedFoldersList.addAll(userDefinedFoldersDao.getAllUserDefinedExclusionFolders(cloudId, cloudName, deviceUUID, userName));
        List<UserDefinedFolderElement> elements = new ArrayList<>();
        for (UserDefinedFolders userDefinedFolders : userDefinedFoldersList) {
            UserDefinedFolderElement element = new UserDefinedFolderElement();
            BeanUtils.copyProperties(userDefinedFolders, element);
            elements.add(element);
        }

        return elements;
    }


}
