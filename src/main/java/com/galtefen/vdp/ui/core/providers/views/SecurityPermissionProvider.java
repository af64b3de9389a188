package com.galtefen.vdp.ui.core.providers.views;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.security.domain.Permission;
import com.galtefen.vdp.localization.structures.LocalizationMap;
import com.galtefen.vdp.ui.core.providers.ICollectionViewProvider;
import com.galtefen.vdp.ui.core.providers.base.AbstractSecuritySheetProvider;
import com.galtefen.vdp.ui.core.providers.base.AbstractViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheetPage;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.composites.xml.XMLForm;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.list.Option;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.utils.XMLUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The permission list of a sheet's security page (screen security/view): one line per permission of the
 * sheet's securable object (subject, type, level). A user who may change the permissions also gets the
 * Delete action of each line, and on the page the grant form (the screen's entries: subject, a user's login or a
 * group's name, and level), Add and Reset (to the default permissions).
 */
public class SecurityPermissionProvider extends AbstractViewProvider implements ICollectionViewProvider<Permission> {

    private static final long serialVersionUID = 1L;

    /** The levels offered, each labelled by LG_PERMISSION_LEVEL_&lt;level&gt;: read, write, delete, change the permissions. */
    private static final int[] LEVELS = { 10, 20, 30, 40 };

    private AbstractSecuritySheetProvider sheetProvider;

    private final AbstractDocument grantForm = new AbstractDocument() {
        private static final long serialVersionUID = 1L;
    };

    private List<ViewModelItem> items;

    public SecurityPermissionProvider(INavigateContext context, CtlAbstractView view) {
        super(context, view);
    }

    /** Lists the permissions of the sheet provider; adds the grant form to its security page when it may change them. */
    public void init(AbstractSecuritySheetProvider provider) {
        sheetProvider = provider;
        if (!provider.canChangePermissions()) {
            getActions().clear();
            return;
        }
        CtlAbstractSheetPage page = (CtlAbstractSheetPage) provider.getCurrentSection();
        for (Element element : XMLUtil.selectChildNodes(getView().getScreenElement(), "entry")) {
            String name = element.getAttribute("name");
            XMLForm.addEntry(page.getEntries().addEntry(name, getString(element.getAttribute("label"))), name, element, grantForm);
        }
        Collection<Option> levels = new ArrayList<Option>();
        for (int level : LEVELS) {
            levels.add(new Option(level, getString("LG_PERMISSION_LEVEL_" + level)));
        }
        grantForm.getAbstractFieldByName("securityLevel").setList(levels);
        CtlButton add = new CtlButton("securityAdd", new CtlLocalizedText("LG_ADD"));
        add.addActionListener(e -> grant());
        CtlButton reset = new CtlButton("securityReset", new CtlLocalizedText("LG_SECURITY_RESET"));
        reset.addActionListener(e -> sheetProvider.onResetSecurity());
        page.getButtonsContainer().add(add);
        page.getButtonsContainer().add(reset);
    }

    /** Grants the chosen level to the subject named in the form (an alert when no user or group has that name). */
    private void grant() {
        AbstractField subjectField = grantForm.getAbstractFieldByName("securitySubject");
        Object level = grantForm.getAbstractFieldByName("securityLevel").getValue();
        String subject = (String) subjectField.getValue();
        Object found = subject == null ? null : VDocManagers.getDirectoryManager().getUserByLogin(subject);
        if (found == null && subject != null) {
            found = VDocManagers.getDirectoryManager().getGroupByAttributes(Collections.singletonMap("name", subject));
        }
        if (found == null || level == null) {
            getView().getNavigator().showAlertBox(getString("LG_SECURITY_SUBJECT_UNKNOWN"));
            return;
        }
        sheetProvider.addPermission(ProtocolURIHelper.getResourceUri(found), null, ((Number) level).intValue(), 0, null, 0, null, null);
        sheetProvider.getDocument().setHasChanged(true);
        subjectField.setValue(null);
        onRefresh();
    }

    /** The group of a permission in the list: its type, "" for the object itself. */
    public String getPermissionGroupKey(Permission permission) {
        return permission.isInstanceType() ? "" : permission.getType();
    }

    public Collection<Permission> getObjects() {
        return sheetProvider.getRightList();
    }

    public ViewModelItem fetchLine(Permission permission) {
        ViewModelItem item = new ViewModelItem(permission);
        Object subject = ProtocolURIHelper.getResource(permission.getSubjectUri());
        item.setValue("subject", subject == null ? permission.getSubjectUri() : ProtocolURIHelper.getResourceLabel(subject, getLanguage()));
        item.setValue("type", permission.isInstanceType() ? "" : permission.getType());
        item.setValue("level", getString("LG_PERMISSION_LEVEL_" + permission.getPermissionLevel()));
        return item;
    }

    /** The lines, read again once the permissions changed (onRefresh). */
    @Override
    public List<ViewModelItem> getItems() {
        if (items == null) {
            items = super.getItems();
        }
        return items;
    }

    /** The permissions changed, or the page is refreshed: the lines are read again. */
    public void onRefresh() {
        items = null;
    }

    /** The permissions were replaced (reset): the lines are read again. */
    public void refresh() {
        onRefresh();
    }

    /** Revokes the permissions of the lines. */
    protected void delete(List<?> elts) {
        for (Object permission : elts) {
            sheetProvider.deletePermission((Permission) permission);
        }
        sheetProvider.getDocument().setHasChanged(true);
        onRefresh();
    }

    private String getLanguage() {
        return getView().getRootNavigator().getUserFormat().getLanguage();
    }

    private String getString(String id) {
        return LocalizationMap.getString(id, getLanguage());
    }
}
