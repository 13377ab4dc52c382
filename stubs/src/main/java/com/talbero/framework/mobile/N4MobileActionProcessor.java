// Stand-in for the platform's mobile request processor: runs a hand-held client's requests against a mobile program
// and decides the page shown next.
package com.talbero.framework.mobile;

import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.components.fieldgrid.UIFieldGrid;
import com.talbero.framework.mobile.components.menubar.MenuBarValueObject;
import com.talbero.framework.mobile.configuration.MobileUserModel;
import com.talbero.framework.mobile.configuration.N4Mobile;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.mobile.layout.MobilePanel;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.AbstractMobileProgram;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.framework.web.IMobileLayoutBean;
import com.talbero.framework.web.MobileFieldValueObject;
import com.talbero.framework.web.context.WebRequestContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Runs the requests of the thread's user on the mobile program of the registration files (MobileDefinitions).
 * <ul>
 * <li>open: the pages show their registered forms; initAction runs.</li>
 * <li>A request first takes the shown forms as the client posts them: every shown (rendered) input field without a
 * value gets an empty (null) one, and a text field's value is made text.</li>
 * <li>A button pressed is a button of a shown form, BACK (the device's key) or an item of the menu bar, which the program
 * customises (customizeMenuBarAction) from SHORTCUT, COMMIT and SEND.</li>
 * <li>SEND and BACK run executeAction with the framework's button id; a form button runs executeAction with its own id,
 * after showing the forms its definition names on its page; a custom menu bar item runs customAction; COMMIT runs
 * commitAction; CLEAR runs clearAction; choosing a table row runs selectedEntry; BACK_AND_NO_VALIDATE goes back
 * without running the program; MENU leaves the program; RELOAD fills the tables again.</li>
 * <li>The page shown next: the one the program asked for (setVariformsOnPage, setDefaultFirstPageId) unless the action
 * threw a failure; else "duplicates" where the result holds a severe VALIDATION__DUPLICATE; else the same page where it
 * holds an error or the program
 * changed the forms of the page; else SEND's page (the page's next page; from "optional" the page before), BACK's
 * (the page before; none leaves the program), COMMIT's (the program's first page where it answered null), a button's
 * or a table's registered page, or the same page.</li>
 * <li>A table shown is filled by getQueryResult (columns in form order) when its data is empty or its page was just
 * entered; its rows are the table form's data, under its first column's id.</li>
 * </ul>
 */
public final class N4MobileActionProcessor {

    private N4MobileActionProcessor() {
    }

    /**
     * Opens the program (its bean name) for the thread's user.
     */
    public static MobileScreen open(String inProgramId) {
        MobileDefinitions.ProgramDef program = MobileDefinitions.get().getProgram(inProgramId);
        if (program == null) {
            throw new IllegalArgumentException("no mobile program " + inProgramId);
        }
        MobileUserModel model = MobileUserModel.getCurrent();
        model.reset(inProgramId, program.getFirstPageId());
                for (MobileDefinitions.PageDef page : program.getPages().values()) {
            model.getDisplayedVariforms().put(page.getId(), page.getForms());
        }
        WebRequestContext context = begin();
        MessageCollector result;
        try {
            result = program(model).initAction(context, model.getCurrentPageId(), model.getProgramData());
        } finally {
            N4Mobile.getInstance().setRequestContext(null);
        }
        model.getTablesToRefresh().addAll(forms(model, model.getCurrentPageId()));
        return screen(model, result, false);
    }

    /**
     * Enters a value in a field of a shown form; a text for a list field is taken as the list entry of that value or label.
     */
    public static void fill(String inFormId, String inFieldId, Object inValue) {
        MobileUserModel model = current();
        MobileDefinitions.FieldDef field = fieldOf(inFormId, inFieldId);
        Object value = inValue;
        if ("lov".equals(field.getType()) && inValue instanceof String && !N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
            value = lovEntry(field.getLov(), (String) inValue, inValue);
        }
        N4MobileUtil.setFieldChangeIntoVarifom(model.getProgramData(), inFormId, MetafieldId.valueOf(inFieldId), value);
    }

    /**
     * Enters a value in a cell of a shown table.
     */
    public static void fillCell(String inTableFormId, int inRow, int inColumn, Object inValue) {
        List<List> rows = rows(current(), inTableFormId);
        rows.get(inRow).set(inColumn, inValue);
    }

    /**
     * Presses a built-in command (SEND, BACK, COMMIT, CLEAR, BACK_AND_NO_VALIDATE, MENU, RELOAD), a button of a shown
     * form or a custom item of the menu bar.
     */
    public static MobileScreen press(String inButtonId) {
        MobileUserModel model = current();
        String page = model.getCurrentPageId();
        AbstractMobileProgram program = program(model);
        if (MENU.equals(inButtonId)) {
            model.setClosed(true);
            return screen(model, null, true);
        }
        if (BACK_NO_VALIDATE.equals(inButtonId)) {
            return back(model, null);
        }
        if (RELOAD.equals(inButtonId)) {
            model.getTablesToRefresh().addAll(forms(model, page));
            return screen(model, null, false);
        }
        MobileDefinitions.FieldDef button = BACK.equals(inButtonId) ? null : shownButton(model, inButtonId);
        if (button == null && !BACK.equals(inButtonId) && !model.getMenuItems().contains(inButtonId)) {
            throw new IllegalArgumentException("no button " + inButtonId + " on page " + page + " " + forms(model, page)
                    + " nor in its menu " + model.getMenuItems());
        }
        if (button == null && BUILT_IN.contains(inButtonId)) {
            return screen(model, null, false);
        }
        WebRequestContext context = beginRequest(model);
        List<String> forms = forms(model, page);
        if (button != null && button.getForms() != null) {
            model.getDisplayedVariforms().put(button.getPage(), button.getForms());
        }
        String formsBefore = model.getDisplayedVariforms().get(page);
        MessageCollector result = null;
        try {
            if (COMMIT.equals(inButtonId)) {
                result = program.commitAction(context, page, inButtonId, model.getProgramData());
            } else if (CLEAR.equals(inButtonId)) {
                program.clearAction(context, page, forms, model.getProgramData());
            } else if (button == null && !COMMANDS.contains(inButtonId)) {
                result = program.customAction(context, page, forms, model.getProgramData(), inButtonId);
            } else {
                String id = SEND.equals(inButtonId) ? FrameworkGuiMetafield.MOBILE_BUTTON_SEND.getFieldId()
                        : BACK.equals(inButtonId) ? FrameworkGuiMetafield.MOBILE_BUTTON_BACK.getFieldId() : inButtonId;
                result = program.executeAction(context, page, forms, model.getProgramData(), id);
            }
        } catch (RuntimeException e) {
            result = failed(e);
        } finally {
            N4Mobile.getInstance().setRequestContext(null);
        }
        if (BACK.equals(inButtonId) && model.getRequestedPageId() == null && !hasDuplicate(result) && !hasError(result)
                && Objects.equals(formsBefore, model.getDisplayedVariforms().get(page))) {
            return back(model, result);
        }
        String next = page;
        if (SEND.equals(inButtonId)) {
            MobileDefinitions.PageDef pageDef = MobileDefinitions.get().getProgram(model.getProgramId()).getPages().get(page);
            next = pageDef != null && pageDef.getNext() != null ? pageDef.getNext()
                    : OPTIONAL.equals(page) && !model.getHistory().isEmpty() ? model.getHistory().peek() : page;
        } else if (COMMIT.equals(inButtonId) && result == null) {
            next = model.getFirstPageId();
        } else if (button != null && button.getPage() != null) {
            next = button.getPage();
        }
        return navigate(model, page, formsBefore, result, next);
    }

    /**
     * Chooses a row of a shown table.
     */
    public static MobileScreen select(String inTableFormId, int inRow) {
        MobileUserModel model = current();
        String page = model.getCurrentPageId();
        List row = rows(model, inTableFormId).get(inRow);
        beginRequest(model);
        String formsBefore = model.getDisplayedVariforms().get(page);
        MessageCollector result;
        try {
            result = program(model).selectedEntry(inRow, row, forms(model, page), model.getProgramData());
        } catch (RuntimeException e) {
            result = failed(e);
        } finally {
            N4Mobile.getInstance().setRequestContext(null);
        }
        String tablePage = MobileDefinitions.get().getForm(inTableFormId).getPage();
        return navigate(model, page, formsBefore, result, tablePage == null ? page : tablePage);
    }

    /**
     * @return the page shown now
     */
    public static MobileScreen screen() {
        MobileUserModel model = MobileUserModel.getCurrent();
        return screen(model, null, model.getProgramId() == null || model.isClosed());
    }

    private static MobileScreen navigate(MobileUserModel inModel, String inPage, String inFormsBefore,
                                         MessageCollector inResult, String inDefaultNext) {
        String next;
        if (inModel.getRequestedPageId() != null) {
            next = inModel.getRequestedPageId();
        } else if (hasDuplicate(inResult)) {
            next = DUPLICATES;
        } else if (hasError(inResult) || !Objects.equals(inFormsBefore, inModel.getDisplayedVariforms().get(inPage))) {
            next = inPage;
        } else {
            next = inDefaultNext;
        }
        if (!next.equals(inPage)) {
            if (inModel.getHistory().contains(next)) {
                while (!next.equals(inModel.getHistory().peek())) {
                    inModel.getHistory().pop();
                }
                inModel.getHistory().pop();
            } else {
                inModel.getHistory().push(inPage);
            }
            inModel.setCurrentPageId(next);
            inModel.getTablesToRefresh().addAll(forms(inModel, next));
        }
        return screen(inModel, inResult, false);
    }

    private static MobileScreen back(MobileUserModel inModel, MessageCollector inResult) {
        if (inModel.getHistory().isEmpty()) {
            inModel.setClosed(true);
            return screen(inModel, inResult, true);
        }
        inModel.setCurrentPageId(inModel.getHistory().pop());
        inModel.getTablesToRefresh().addAll(forms(inModel, inModel.getCurrentPageId()));
        return screen(inModel, inResult, false);
    }

    /**
     * @return the page as shown: tables filled, shown fields, layout, menu bar and messages
     */
    private static MobileScreen screen(MobileUserModel inModel, MessageCollector inResult, boolean inClosed) {
        String page = inModel.getCurrentPageId();
        MobileScreen screen = new MobileScreen(inModel.getProgramId(), page, inClosed);
        boolean toDuplicates = DUPLICATES.equals(page) && hasDuplicate(inResult);
        for (MessageCollector messages : Arrays.asList(inResult, inModel.getProgramMessages())) {
            for (UserMessage message : messages == null ? new ArrayList<UserMessage>() : messages.getMessages()) {
                if (!(toDuplicates && FrameworkPropertyKeys.VALIDATION__DUPLICATE.equals(message.getMessageKey()))) {
                    screen._messages.add(message);
                }
            }
        }
        if (inClosed) {
            return screen;
        }
        WebRequestContext context = begin();
        try {
            AbstractMobileProgram program = program(inModel);
            List<String> forms = forms(inModel, page);
            screen._forms.addAll(forms);
            for (String formId : forms) {
                MobileDefinitions.FormDef form = MobileDefinitions.get().getForm(formId);
                if (form != null && form.isTable()) {
                    screen._rows.put(formId, fillTable(inModel, program, context, form));
                } else if (form != null) {
                    Map<String, Object> values = new LinkedHashMap<>();
                    for (MobileDefinitions.FieldDef field : form.getFields()) {
                        if (N4MobileUtil.getRendered(formId, MetafieldId.valueOf(field.getId()))) {
                            values.put(field.getId(), N4MobileUtil.getNewValueFromVarifom(inModel.getProgramData(), formId,
                                    MetafieldId.valueOf(field.getId())));
                        }
                    }
                    screen._values.put(formId, values);
                    screen._layouts.put(formId, layout(inModel, formId, values));
                }
            }
            List<MenuBarValueObject> menu = new ArrayList<>();
            for (String item : DEFAULT_MENU) {
                menu.add(MenuBarValueObject.createMenuBarValueObject(item));
            }
            program.customizeMenuBarAction(context, page, inModel.getProgramId(), forms, new ArrayList<>(), menu);
            inModel.getMenuItems().clear();
            for (MenuBarValueObject item : menu) {
                screen._menu.add(item.getId());
                inModel.getMenuItems().add(item.getId());
            }
        } finally {
            N4Mobile.getInstance().setRequestContext(null);
        }
        return screen;
    }

    private static List<List> fillTable(MobileUserModel inModel, AbstractMobileProgram inProgram, WebRequestContext inContext,
                                        MobileDefinitions.FormDef inForm) {
        FieldChanges data = inModel.getProgramData().get(inForm.getId());
        if (data == null || data.getFieldChangeCount() == 0 || inModel.getTablesToRefresh().remove(inForm.getId())) {
            Set<String> columns = new LinkedHashSet<>();
            for (MobileDefinitions.FieldDef field : inForm.getFields()) {
                columns.add(field.getId());
            }
            List<List> rows = new ArrayList<>();
            for (Object row : inProgram.getQueryResult(inContext, inForm.getId(), columns, inModel.getProgramData())) {
                rows.add(new ArrayList((List) row));
            }
            data = new FieldChanges();
            data.setFieldChange(MetafieldId.valueOf(inForm.getFields().get(0).getId()), rows);
            inModel.getProgramData().put(inForm.getId(), data);
        }
        return (List<List>) data.getFieldChange(0).getNewValue();
    }

    private static List<List<String>> layout(MobileUserModel inModel, String inFormId, Map<String, Object> inValues) {
        String layoutBean = MobileDefinitions.get().getProgram(inModel.getProgramId()).getLayoutBean();
        Map<MetafieldId, MobileFieldValueObject> fields = new LinkedHashMap<>();
        for (Map.Entry<String, Object> value : inValues.entrySet()) {
            MetafieldId id = MetafieldId.valueOf(value.getKey());
            fields.put(id, new MobileFieldValueObject(id, value.getValue()));
        }
        MobilePanel panel = layoutBean == null ? null : ((IMobileLayoutBean) PortalApplicationContext.getBean(layoutBean))
                .getFormLayoutStrategy(fields, new UIFieldGrid(inFormId));
        List<List<String>> rows = new ArrayList<>();
        if (panel == null) {
            for (MetafieldId field : fields.keySet()) {
                rows.add(Arrays.asList(field.getFieldId()));
            }
            return rows;
        }
        for (List<MetafieldId> row : panel.getRows()) {
            List<String> ids = new ArrayList<>();
            for (MetafieldId field : row) {
                ids.add(field.getFieldId());
            }
            rows.add(ids);
        }
        return rows;
    }

    /**
     * Begins a request: the shown input fields without a value get an empty one, and a text field's value is text, as
     * the client posts the forms.
     */
    private static WebRequestContext beginRequest(MobileUserModel inModel) {
        inModel.startRequest();
        for (String formId : forms(inModel, inModel.getCurrentPageId())) {
            MobileDefinitions.FormDef form = MobileDefinitions.get().getForm(formId);
            if (form == null || form.isTable()) {
                continue;
            }
            for (MobileDefinitions.FieldDef field : form.getFields()) {
                MetafieldId id = MetafieldId.valueOf(field.getId());
                if (NOT_POSTED.contains(field.getType()) || !N4MobileUtil.getRendered(formId, id)) {
                    continue;
                }
                FieldChange posted = N4MobileUtil.getFieldChangeFromVarifom(inModel.getProgramData(), formId, id);
                if (posted == null) {
                    N4MobileUtil.getFieldChangesFromVarifom(inModel.getProgramData(), formId, true).setFieldChange(id, null);
                } else if (TEXT.equals(field.getType()) && posted.getNewValue() != null && !(posted.getNewValue() instanceof String)) {
                    inModel.getProgramData().get(formId).setFieldChange(id, posted.getPriorValue(), String.valueOf(posted.getNewValue()));
                }
            }
        }
        return begin();
    }

    private static WebRequestContext begin() {
        WebRequestContext context = new WebRequestContext();
        N4Mobile.getInstance().setRequestContext(context);
        return context;
    }

    private static MobileUserModel current() {
        MobileUserModel model = MobileUserModel.getCurrent();
        if (model.getProgramId() == null || model.isClosed()) {
            throw new IllegalStateException("no mobile program open");
        }
        return model;
    }

    private static AbstractMobileProgram program(MobileUserModel inModel) {
        return (AbstractMobileProgram) PortalApplicationContext.getBean(inModel.getProgramId());
    }

    private static List<String> forms(MobileUserModel inModel, String inPageId) {
        return MobileDefinitions.split(inModel.getDisplayedVariforms().get(inPageId));
    }

    private static List<List> rows(MobileUserModel inModel, String inTableFormId) {
        FieldChanges data = inModel.getProgramData().get(inTableFormId);
        if (data == null || !forms(inModel, inModel.getCurrentPageId()).contains(inTableFormId)) {
            throw new IllegalArgumentException("no table " + inTableFormId + " shown");
        }
        return (List<List>) data.getFieldChange(0).getNewValue();
    }

    private static MobileDefinitions.FieldDef fieldOf(String inFormId, String inFieldId) {
        MobileDefinitions.FormDef form = MobileDefinitions.get().getForm(inFormId);
        MobileDefinitions.FieldDef field = form == null ? null : form.getField(inFieldId);
        if (field == null) {
            throw new IllegalArgumentException("no field " + inFieldId + " on form " + inFormId);
        }
        return field;
    }

    private static MobileDefinitions.FieldDef shownButton(MobileUserModel inModel, String inButtonId) {
        for (String formId : forms(inModel, inModel.getCurrentPageId())) {
            MobileDefinitions.FormDef form = MobileDefinitions.get().getForm(formId);
            MobileDefinitions.FieldDef field = form == null ? null : form.getField(inButtonId);
            if (field != null && "button".equals(field.getType())
                    && N4MobileUtil.getRendered(formId, MetafieldId.valueOf(inButtonId))) {
                return field;
            }
        }
        return null;
    }

    private static Object lovEntry(String inLovKey, String inText, Object inDefault) {
        WebRequestContext context = new WebRequestContext();
        Lov lov = inLovKey == null ? null : context.getLovFactory().fetchLov(LovKeyFactory.valueOf(inLovKey), context);
        for (LovValue entry : lov == null ? new ArrayList<LovValue>() : lov.getCollection(context, null)) {
            if (inText.equals(entry.getValue()) || inText.equals(entry.getLabel(context))) {
                return new MobileLov(entry.getValue(), entry.getLabel(context));
            }
        }
        return inDefault;
    }

    private static boolean hasDuplicate(MessageCollector inResult) {
        if (inResult == null) {
            return false;
        }
        for (UserMessage message : inResult.getMessages()) {
            if (FrameworkPropertyKeys.VALIDATION__DUPLICATE.equals(message.getMessageKey())) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasError(MessageCollector inResult) {
        return inResult != null && inResult.hasError();
    }

    /**
     * @return the messages of the failure an action threw; the page it asked for is not shown
     */
    private static MessageCollector failed(RuntimeException inException) {
        LOGGER.error("mobile request failed", inException);
        MobileUserModel.getCurrent().setRequestedPageId(null);
        MessageCollector result = new MessageCollector();
        result.registerExceptions(inException);
        return result;
    }

    private static final String SEND = "SEND";
    private static final String BACK = "BACK";
    private static final String COMMIT = "COMMIT";
    private static final String CLEAR = "CLEAR";
    private static final String MENU = "MENU";
    private static final String RELOAD = "RELOAD";
    private static final String BACK_NO_VALIDATE = "BACK_AND_NO_VALIDATE";
    private static final String OPTIONAL = "optional";
    private static final String DUPLICATES = "duplicates";
    private static final Set<String> COMMANDS = new HashSet<>(Arrays.asList(SEND, BACK, COMMIT, CLEAR));
    private static final List<String> DEFAULT_MENU = Arrays.asList("SHORTCUT", COMMIT, SEND);
    /** The menu bar's built-in items; SHORTCUT and the error items only change what the client shows. */
    private static final Set<String> BUILT_IN = new HashSet<>(Arrays.asList("SHORTCUT", "SHOW_ERROR", "CLEAR_ERROR"));
    private static final String TEXT = "text";
    private static final Set<String> NOT_POSTED = new HashSet<>(Arrays.asList("button", "label"));
    private static final Logger LOGGER = Logger.getLogger(N4MobileActionProcessor.class);
}
