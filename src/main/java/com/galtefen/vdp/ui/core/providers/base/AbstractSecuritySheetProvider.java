/*
 * Backs the security page of a sheet. Activating that page checks the user's access to the sheet's
 * security scope, then either embeds a permission view or shows a no-access message. Permissions
 * for the securable object (or "ALL" when there is none) are loaded once and optionally filtered
 * by type. Edits are staged in rightList and two pending sets until saveSecurity deletes and saves
 * them through the root navigator context. Providers registered by name are refreshed with the
 * matching section, saved after this one and consulted for change detection.
 */
package com.galtefen.vdp.ui.core.providers.base;

import com.galtefen.commons.utils.ObjectUtils;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.directory.domain.Localization;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.interfaces.ProfileSupport;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.supports.ISecuritySupport;
import com.galtefen.vdoc.security.classes.SecurityHelper;
import com.galtefen.vdoc.security.classes.SecurityUtils;
import com.galtefen.vdoc.security.domain.Permission;
import com.galtefen.vdoc.security.interfaces.Securable;
import com.galtefen.vdp.ui.core.providers.ISheetProvider;
import com.galtefen.vdp.ui.core.providers.views.SecurityPermissionProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheet;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheetPage;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.composites.xml.XMLView;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.turbine.util.StringUtils;

public abstract class AbstractSecuritySheetProvider extends AbstractSheetProvider implements ISheetProvider {
    private static final long serialVersionUID = 8078343853030452163L;

    protected static final Logger log = Logger.getLogger(AbstractSecuritySheetProvider.class);

    /**
     * Page name matched against section names in activate and onRefresh, and used to look the page
     * up in the sheet.
     */
    protected static String SECURITY_SECTION = "security";

    /**
     * Makes loadSecuritySection build the page content only once per provider, so later
     * activations keep the first content even if the access flags change.
     */
    protected boolean isSecuritySectionLoaded = false;

    protected boolean defaultPermissions = false;

    /**
     * Type filters read by getRightList and getChildrenTypes; filterOnTypes wins over
     * filterOnParentType, which wins over filterOnNonParentType.
     */
    protected String filterOnParentType = null;

    protected String filterOnNonParentType = null;

    protected boolean hideStoragePermissions = false;

    protected List<String> filterOnTypes = null;

    protected SecurityPermissionProvider permissionProvider;

    /**
     * Stays null until getRightList first runs; addPermission, deletePermission and
     * onResetSecurity work on it directly and need it loaded.
     */
    protected List<Permission> rightList = null;

    /**
     * New or modified permissions waiting for saveSecurity; a set, so adding the same permission
     * twice queues it once.
     */
    protected Set<Permission> permissionsToSave = new HashSet<Permission>();

    /**
     * Only permissions that already have an id land here, with level and flags cleared, until
     * saveSecurity deletes them.
     */
    protected Set<Permission> permissionsToDelete = new HashSet<Permission>();

    private ISecuritySupport securableObject;

    protected boolean canReadPermissions = false;

    protected boolean canChangePermissions = false;

    /**
     * Linked providers
     */
    private Map<String, AbstractSecuritySheetProvider> securityLinkedProviders = new HashMap<String, AbstractSecuritySheetProvider>();

    public AbstractSecuritySheetProvider(INavigateContext context, AbstractDocument document, CtlAbstractSheet abstractSheet) {
        super(context, document, abstractSheet);
    }

    @Override
    public void readyState() {
        super.readyState();
    }

    public boolean canReadPermissions() {
        return canReadPermissions;
    }

    public boolean canChangePermissions() {
        return canChangePermissions;
    }

    public void loadSecuritySection() {
        if (!isSecuritySectionLoaded) {
            isSecuritySectionLoaded = true;

            // The page is fetched unconditionally, so the sheet must define a page named
            // SECURITY_SECTION.
            CtlAbstractSheetPage externalSection = abstractSheet.getPage(SECURITY_SECTION);
            if (canReadPermissions()) {

                // Builds the embedded security view from the application's screen definition; its
                // provider is cast and given this sheet provider through init, so it can read and
                // edit this provider's permission list.
                XMLView view = new XMLView(getRootNavigator().getApplication().getScreenElement("security", "view"), getNavigator()
                    .getCurrentNavigation());
                view.setEmbedded(true);
                externalSection.setContent(view);
                permissionProvider = (SecurityPermissionProvider) view.getProvider();
                permissionProvider.init(this);

                // Both calls are made for their effect on the provider; their results are
                // discarded here.
                permissionProvider.getColumns();
                permissionProvider.getItems();
            }
            else {
                // Without read access, the existing entries are replaced by a single localized
                // message and permissionProvider stays null.
                externalSection.clearEntries();
                externalSection.addEntry("securityMsg", null, new CtlLocalizedText("LG_SECURITY_NO_ACCESS"));
            }
        }
    }

    @Override
    public void onRefresh() {
        // Without read permission the section holds only its message and no permission provider.
        if (SECURITY_SECTION.equals(getCurrentSection().getName()) && permissionProvider != null) {

            permissionProvider.onRefresh();
        }

        // A linked provider is refreshed only when its registered name equals the current
        // section's name.
        for (Map.Entry<String, AbstractSecuritySheetProvider> entry : securityLinkedProviders.entrySet()) {
            if (entry.getKey().equals(getCurrentSection().getName())) {
                entry.getValue().onRefresh();
            }
        }

        super.onRefresh();
    }

    @Override
    public void activate(ISection section) {
        if (SECURITY_SECTION.equals(section.getName())) {

            // The scope is re-read on each activation of the security page, so getSecurableObject
            // reflects the latest activation.
            securableObject = getSheet().getSecurityScope();
            // A successful first check grants both read and change; failing it, a second check
            // grants read only. Neither flag is cleared here, so a grant from an earlier
            // activation remains.
            if (VDocManagers.getSecurityManager().checkPermission(getSecurableObject(), getRootNavigator().getContext(40))) {
                canChangePermissions = true;
                canReadPermissions = true;
            }
            else if (VDocManagers.getSecurityManager().checkPermission(getSecurableObject(), getRootNavigator().getContext(20))) {
                canReadPermissions = true;
            }

            // Runs after the access checks and before the page is built, so an override can adjust
            // the flags that loadSecuritySection reads.
            securityForcePermissions();

            loadSecuritySection();
        }
        super.activate(section);
    }

    protected void securityForcePermissions() {

    }

    public ISecuritySupport getSecurableObject() {
        return securableObject;
    }

    /**
     * Merges with an existing matching permission instead of adding a duplicate. Example: an
     * existing level of 20 with a request of 40 becomes 40, while a request of 10 leaves 20. Flags
     * are added, never removed, and the result is always queued for save.
     */
    public void addPermission(String subjectUri, String type, int permLevel, int organizationFilterType, Organization organization,
                              int localizationFilterType, Localization localization, Collection<Integer> flags) {

        // May revive a permission that was queued for deletion; it then returns to rightList with
        // level 0 and is raised to permLevel below.
        Permission existingPerm = getPermission(subjectUri, type, organizationFilterType, organization, localizationFilterType, localization);
        if (existingPerm == null) {

            // Without a securable object, the permission applies to the generic "ALL" object,
            // matching the URI getRightList loads from.
            String objectUri = getSecurableObject() == null ? "ALL" : getSecurableObject().getProtocolURI();
            existingPerm = new Permission(objectUri, subjectUri, type, permLevel, organizationFilterType, organization, localizationFilterType, localization,
                flags);
            rightList.add(existingPerm);
        }

        else {

            if (existingPerm.getPermissionLevel() < permLevel) {
                existingPerm.setPermissionLevel(permLevel);
            }

            if (flags != null) {
                for (int flag : flags) {
                    existingPerm.addFlag(flag);
                }
            }
        }

        permissionsToSave.add(existingPerm);
    }

    /**
     * A permission with no id was never stored, so removing it from the list and save queue is
     * enough. A stored one is zeroed and queued so saveSecurity deletes it.
     */
    public void deletePermission(Permission permission) {
        rightList.remove(permission);
        permissionsToSave.remove(permission);

        if (permission.getId() != null) {
            permission.setPermissionLevel(0);
            permission.setFlags(new int[0]);
            permissionsToDelete.add(permission);
        }
    }

    private Permission getPermission(String subjectUri, String type, int organizationFilterType, Organization organization, int localizationFilterType,
                                     Localization localization) {

        for (Permission permission : rightList) {
            // Matching looks first at the live list, then at the deletion queue.
            if (permission.getPermissionLevel() > -1 && isSamePermission(permission, subjectUri, type, organizationFilterType, organization, localizationFilterType, localization)) {
                return permission;
            }
        }

        for (Permission permission : permissionsToDelete) {
            if (permission.getPermissionLevel() > -1 && isSamePermission(permission, subjectUri, type, organizationFilterType, organization, localizationFilterType, localization)) {
                // The loop returns right after removing, so iteration does not continue over the
                // changed set.
                permissionsToDelete.remove(permission);
                rightList.add(permission);
                return permission;
            }
        }

        return null;
    }

    private boolean isSamePermission(Permission permission, String subjectUri, String type, int organizationFilterType, Organization organization,
                                     int localizationFilterType, Localization localization) {

        // On met à NULL les organisations et localisations si le type de filtre ne
        // le permet pas
        if (!(organizationFilterType == 1 || organizationFilterType == 2)) {
            organization = null;
        }
        if (!(localizationFilterType == 1 || localizationFilterType == 2)) {
            localization = null;
        }
        return StringUtils.equals(permission.getSubjectUri(), subjectUri) && StringUtils.equals(permission.getType(), type)
               && permission.getOrganizationFilterType() == organizationFilterType && ObjectUtils.equals(permission.getOrganizationFilter(), organization)
               && permission.getLocalizationFilterType() == localizationFilterType && ObjectUtils.equals(permission.getLocalizationFilter(), localization);
    }

    public List<Permission> getRightList() {

        // The URI is computed on every call but only used for the first load; later calls return
        // the cached list even if the scope has changed.
        String objectUri = getSecurableObject() == null ? "ALL" : getSecurableObject().getProtocolURI();

        if (rightList == null) {

            rightList = VDocManagers.getSecurityManager().getGenericPermissionsByObject(objectUri);

            // When any filter is set, instance-type permissions are dropped if a parent-type
            // filter is active, and non-instance permissions are dropped unless their type is
            // among getChildrenTypes.
            if (this.filterOnParentType != null || this.filterOnNonParentType != null || this.filterOnTypes != null) {

                Collection<String> types = getChildrenTypes();

                Iterator<Permission> iterator = rightList.iterator();
                while (iterator.hasNext()) {

                    Permission p = iterator.next();

                    if ((p.isInstanceType() && !displayInstanceType()) || (!p.isInstanceType() && !types.contains(p.getType()))) {
                        iterator.remove();
                    }
                }
            }

        }
        return rightList;
    }

    /**
     * Grouping relies on permissionProvider, so this needs the page to have been loaded with read
     * access.
     */
    public List<Permission> getRightList(String groupKey) {
        List<Permission> ret = new ArrayList<Permission>();
        for (Permission p : getRightList()) {
            if (groupKey.equals(permissionProvider.getPermissionGroupKey(p))) {
                ret.add(p);
            }
        }
        return ret;
    }

    public boolean saveSecurity() {

        // Deletions run before saves. The deletion queue is cleared afterwards, but the save queue
        // is not cleared here.
        if (rightList != null) {

            for (Permission perm : permissionsToDelete) {
                perm.delete(getRootNavigator().getContext());
            }
            permissionsToDelete.clear();

            for (Permission perm : permissionsToSave) {
                perm.save(getRootNavigator().getContext());
            }
        }

        // Linked providers are saved in map iteration order, and the first one to return false
        // stops the rest. This provider's own result is true whenever it reaches this point.
        for (AbstractSecuritySheetProvider subProvider : securityLinkedProviders.values()) {
            if (!subProvider.saveSecurity()) {
                return false;
            }
        }

        return true;
    }

    public Collection<String> getChildrenTypes() {

        // An explicit type list is returned as is, without the storage-type removal applied
        // further down.
        if (this.filterOnTypes != null) {
            return this.filterOnTypes;
        }

        if (this.filterOnParentType != null) {
            Collection<String> ret = SecurityHelper.getChildrenTypes(this.filterOnParentType);
            // The parent type itself counts as one of its children, so its own permissions pass
            // the filter in getRightList.
            ret.add(this.filterOnParentType);
            return ret;
        }

        Collection<String> ret = SecurityHelper.getChildrenTypes(getSecurableObject());
        if (this.filterOnNonParentType != null) {
            Collection<String> filteredTypes = SecurityHelper.getChildrenTypes(this.filterOnNonParentType);
            ret.removeAll(filteredTypes);
            ret.remove(this.filterOnNonParentType);
            // With no securable object and Project as the excluded parent, "SERVER" is added back
            // after the exclusion.
            if ((securableObject == null) && (this.filterOnNonParentType.equals(Project.class.getName()))) {
                ret.add("SERVER");
            }
        }
        if (hideStoragePermissions) {
            Iterator<String> iterator = ret.iterator();
            while (iterator.hasNext()) {
                String type = iterator.next();
                // Types beginning with ProtocolURIHelper.SCHEME are treated as storage types and
                // dropped when hideStoragePermissions is set.
                if (type.startsWith(ProtocolURIHelper.SCHEME)) {
                    iterator.remove();
                }
            }
        }
        return ret;
    }

    public boolean displayInstanceType() {
        // Instance-type permissions are shown only when no parent-type filter narrows the list.
        return filterOnParentType == null;
    }

    /**
     * Unlike deletePermission, this queues every current permission for deletion, including ones
     * never stored. It then refills the list with defaults, taking both sources when the object is
     * both Securable and ProfileSupport, and queues them all for save. It needs rightList loaded
     * and permissionProvider set.
     */
    public void onResetSecurity() {
        this.document.setHasChanged(true);

        this.permissionsToDelete.addAll(rightList);
        this.rightList.clear();
        this.permissionsToSave.clear();

        if (getSecurableObject() instanceof Securable) {
            this.rightList.addAll(((Securable) getSecurableObject()).getDefaultPermissions(false));
        }
        if (getSecurableObject() instanceof ProfileSupport) {
            this.rightList.addAll(SecurityUtils.getChildrenDefaultPermission((ProfileSupport) getSecurableObject()));
        }

        this.permissionsToSave.addAll(rightList);

        permissionProvider.refresh();
    }

    @Override
    public boolean hasChanged() {

        // Any change in the base provider or in a linked provider marks the whole sheet as
        // changed.
        if (super.hasChanged()) {
            return true;
        }

        for (AbstractSecuritySheetProvider linkedProvider : securityLinkedProviders.values()) {
            if (linkedProvider.hasChanged()) {
                return true;
            }
        }

        return false;
    }

    /**
     * The name must equal a section name for onRefresh forwarding to reach the provider; reusing a
     * name replaces the earlier provider.
     */
    public void addSecurityLinkedProvider(String name, AbstractSecuritySheetProvider provider) {
        securityLinkedProviders.put(name, provider);
    }
}
