/*
 * Shows a scrollable list of the mods in ModUpdateCheckerClient.MOD_UPDATES, with a search box,
 * four filter tabs, and per-row Pin, Notes, Ignore or Unignore and provider-link buttons. init
 * builds buttons for every mod once and records in parallel lists which mod, and which provider
 * slot, each belongs to. updateButtonPositions then uses getVisibleMods to move each button onto
 * its mod's row or hide it, and it runs again whenever the search text or the scroll changes.
 * Actions that change a label, such as pinning, ignoring, switching filter or finishing a refresh,
 * replace this screen with a new UpdateScreen that carries the parent, filter, search text and
 * scroll. Rendering draws the rows clipped to the left of the buttons, then a scrollbar and a line
 * of counts.
 */
package com.example.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

public class UpdateScreen extends Screen {

    /**
     * Screen restored by onClose. Its type decides whether the title-screen panorama is drawn, and
     * it is passed unchanged to every rebuilt copy.
     */
    private final Screen parent;

    private MultiLineEditBox searchBox;
    /**
     * searchText, activeFilter and scrollOffset are the state handed to each rebuilt UpdateScreen
     * through the private constructor.
     */
    private String searchText = "";
    private Filter activeFilter = Filter.ALL;

    /**
     * Pixels the list is shifted up. init and mouseScrolled keep it between 0 and the content
     * height minus the viewport height, and typing a search or switching tabs sets it to 0.
     */
    private int scrollOffset = 0;

    /**
     * The list viewport runs from y = TOP down to height - BOTTOM. A 300-pixel-high screen gives y
     * 75 to 225, room for six whole 24-pixel rows.
     */
    private static final int TOP = 75;
    private static final int BOTTOM = 75;

    private static final int ROW_HEIGHT = 24;
    private static final int BUTTON_WIDTH = 28;
    private static final int BUTTON_GAP = 3;
    private static final int BUTTON_RIGHT = 10;
    /**
     * Total width of the three provider buttons and the two gaps between them: 28 * 3 + 3 * 2 =
     * 90.
     */
    private static final int BUTTONS_WIDTH = BUTTON_WIDTH * 3 + BUTTON_GAP * 2;
    private static final int ACTION_WIDTH = 62;
    private static final int ACTION_GAP = 4;
    private static final int NOTES_WIDTH = 52;
    private static final int PIN_WIDTH = 48;

    /**
     * Parallel lists: entry i of providerButtons belongs to entry i of providerButtonMods and sits
     * in column providerButtonSlots.get(i). The other button kinds pair with their mod lists the
     * same way, and updateButtonPositions relies on each pair having equal length.
     */
    private final List<StyledButtonWidget> providerButtons = new ArrayList<>();
    private final List<ModUpdate> providerButtonMods = new ArrayList<>();
    private final List<Integer> providerButtonSlots = new ArrayList<>();

    private final List<StyledButtonWidget> actionButtons = new ArrayList<>();
    private final List<ModUpdate> actionButtonMods = new ArrayList<>();

    private final List<StyledButtonWidget> notesButtons = new ArrayList<>();
    private final List<ModUpdate> notesButtonMods = new ArrayList<>();

    private final List<StyledButtonWidget> pinButtons = new ArrayList<>();
    private final List<ModUpdate> pinButtonMods = new ArrayList<>();

    /**
     * Chooses which mods getVisibleMods keeps. The search text narrows every choice further.
     */
    private enum Filter {
        ALL,
        UPDATES,
        IGNORED,
        PINNED
    }

    /**
     * Opens with every mod shown, no search and the list at the top.
     */
    public UpdateScreen(Screen parent) {
        this(parent, Filter.ALL, "", 0);
    }

    /**
     * Used by every rebuild, so the new screen opens with the same filter, search and scroll as
     * the one it replaces.
     */
    private UpdateScreen(Screen parent, Filter filter, String searchText, int scrollOffset) {
        super(Component.literal("Mod Updates"));
        this.parent = parent;
        this.activeFilter = filter;
        this.searchText = searchText;
        this.scrollOffset = scrollOffset;
    }

    /**
     * Draws the panorama on the title screen, darkened by a gradient from transparent at the top
     * to half-transparent black at the bottom.
     */
    public void renderMenuBackground(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY,
            float partialTick
    ) {
        if (parent instanceof TitleScreen) {
            extractPanorama(graphics, partialTick);
            graphics.fillGradient(
                    0,
                    0,
                    width,
                    height,
                    0,
                    0x80000000
            );
        } else {
            super.extractBackground(graphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Draws nothing over the title screen, because extractRenderState draws the panorama itself
     * through renderMenuBackground before calling super. Any other parent gets the default
     * background.
     */
    @Override
    public void extractBackground(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY,
            float partialTick
    ) {
        if (!(parent instanceof TitleScreen)) {
            super.extractBackground(graphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    protected void init() {
        // Clearing first means a repeated init on the same screen starts from empty lists, instead
        // of pairing new buttons with entries left from the last call.
        providerButtons.clear();
        providerButtonMods.clear();
        providerButtonSlots.clear();
        actionButtons.clear();
        actionButtonMods.clear();
        notesButtons.clear();
        notesButtonMods.clear();
        pinButtons.clear();
        pinButtonMods.clear();

        // The box is at most 220 pixels wide and keeps 20 pixels from each edge on narrow screens.
        // For example, width 200 gives a width of 160, placed at x = 20.
        int searchWidth = Math.min(220, width - 40);

        searchBox = MultiLineEditBox.builder()
                .setX(width - searchWidth - 20)
                .setY(12)
                .setPlaceholder(
                        Component.literal("Search mods")
                )
                .setShowBackground(true)
                .setShowDecorations(true)
                .build(
                        getFont(),
                        searchWidth,
                        20,
                        Component.literal("Search mods")
                );

        // One line of at most 100 characters makes the multi-line box act as a single-line field.
        // setValue restores the search carried from the previous screen.
        searchBox.setCharacterLimit(100);
        searchBox.setLineLimit(1);
        searchBox.setValue(searchText);
        // Typing does not rebuild the screen. It returns the list to the top and moves the buttons
        // that already exist, since every mod got its buttons in init.
        searchBox.setValueListener(value -> {
            searchText = value;
            scrollOffset = 0;
            updateButtonPositions();
        });

        addRenderableWidget(searchBox);

        // Tab positions are fixed, with each tab starting 5 pixels after the previous one ends.
        // For example, All spans x 20 to 80 and Updates starts at 85.
        createFilterButton(
                "All",
                Filter.ALL,
                20,
                45,
                60
        );

        createFilterButton(
                "Updates",
                Filter.UPDATES,
                85,
                45,
                80
        );

        createFilterButton(
                "Ignored",
                Filter.IGNORED,
                170,
                45,
                75
        );

        createFilterButton(
                "Pinned",
                Filter.PINNED,
                250,
                45,
                70
        );

        // Buttons are made for every mod whatever the filter or search. Only updateButtonPositions
        // decides which of them are shown.
        List<ModUpdate> mods = ModUpdateCheckerClient.MOD_UPDATES;

        if (mods != null) {
            for (ModUpdate mod : mods) {
                boolean ignored = IgnoredMods.isIgnored(
                        mod.getId()
                );

                // Provider links and Notes appear only for outdated mods. Ignore or Unignore also
                // appears for an ignored mod of any status, and a Pin button is made for every
                // mod.
                boolean outdated = mod.getStatus()
                        == ModUpdate.Status.OUTDATED;

                if (outdated) {
                    String[] urls =
                            getProviderUrls(mod);

                    // labels[slot] names the link in the same slot of getProviderUrls, whose slots
                    // 0, 1 and 2 hold the Modrinth, CurseForge and GitHub links.
                    String[] labels = {
                            "MR",
                            "CF",
                            "GH"
                    };

                    for (
                            int slot = 0;
                            slot < urls.length;
                            slot++
                    ) {
                        String url = urls[slot];

                        // A missing URL leaves its column empty. The slot still comes from the
                        // loop index, so MR, CF and GH always keep their own columns.
                        if (
                                url == null
                                        || url.isBlank()
                        ) {
                            continue;
                        }

                        // Every row button starts at y = TOP, and updateButtonPositions later sets
                        // its real row. The lambda captures this slot's url.
                        StyledButtonWidget button =
                                new StyledButtonWidget(
                                        providerButtonX(
                                                slot
                                        ),
                                        TOP,
                                        BUTTON_WIDTH,
                                        20,
                                        Component.literal(
                                                labels[slot]
                                        ),
                                        false,
                                        () ->
                                                Util.getPlatform()
                                                        .openUri(url)
                                );

                        addRenderableWidget(button);

                        providerButtons.add(button);
                        providerButtonMods.add(mod);
                        providerButtonSlots.add(
                                slot
                        );
                    }
                }

                if (outdated || ignored) {
                    StyledButtonWidget actionButton =
                            new StyledButtonWidget(
                                    actionButtonX(),
                                    TOP,
                                    ACTION_WIDTH,
                                    20,
                                    Component.literal(
                                            ignored
                                                    ? "Unignore"
                                                    : "Ignore"
                                    ),
                                    false,
                                    () -> {
                                        // The click reads the ignored state again rather than the
                                        // flag captured at build time. reopen then rebuilds the
                                        // screen so the label and the row's buttons match the new
                                        // state.
                                        if (
                                                IgnoredMods
                                                        .isIgnored(
                                                                mod.getId()
                                                        )
                                        ) {
                                            IgnoredMods
                                                    .unignore(
                                                            mod.getId()
                                                    );
                                        } else {
                                            IgnoredMods
                                                    .ignore(
                                                            mod.getId()
                                                    );
                                        }

                                        reopen();
                                    }
                            );

                    addRenderableWidget(
                            actionButton
                    );

                    actionButtons.add(
                            actionButton
                    );

                    actionButtonMods.add(mod);
                }

                if (outdated) {
                    // Notes passes this screen itself, not a rebuilt copy, to ChangelogScreen.
                    StyledButtonWidget notesButton =
                            new StyledButtonWidget(
                                    notesButtonX(),
                                    TOP,
                                    NOTES_WIDTH,
                                    20,
                                    Component.literal(
                                            "Notes"
                                    ),
                                    false,
                                    () ->
                                            Minecraft
                                                    .getInstance()
                                                    .setScreen(
                                                            new ChangelogScreen(
                                                                    this,
                                                                    mod
                                                            )
                                                    )
                            );

                    addRenderableWidget(
                            notesButton
                    );

                    notesButtons.add(
                            notesButton
                    );

                    notesButtonMods.add(mod);
                }

                // pinned only picks the label. The click checks PinnedMods again and toggles the
                // pin, and reopen rebuilds the screen so the row moves to or from the top of the
                // list.
                boolean pinned =
                        PinnedMods.isPinned(
                                mod.getId()
                        );

                StyledButtonWidget pinButton =
                        new StyledButtonWidget(
                                pinButtonX(),
                                TOP,
                                PIN_WIDTH,
                                20,
                                Component.literal(
                                        pinned
                                                ? "Unpin"
                                                : "Pin"
                                ),
                                false,
                                () -> {
                                    if (
                                            PinnedMods
                                                    .isPinned(
                                                            mod.getId()
                                                    )
                                    ) {
                                        PinnedMods.unpin(
                                                mod.getId()
                                        );
                                    } else {
                                        PinnedMods.pin(
                                                mod.getId()
                                        );
                                    }

                                    reopen();
                                }
                        );

                addRenderableWidget(
                        pinButton
                );

                pinButtons.add(pinButton);
                pinButtonMods.add(mod);
            }
        }

        // Refresh and Back are each 95 pixels wide, with a 10-pixel gap centred on width / 2, 45
        // pixels above the bottom.
        StyledButtonWidget refreshButton =
                new StyledButtonWidget(
                        width / 2 - 100,
                        height - 45,
                        95,
                        20,
                        Component.literal(
                                "↻ Refresh"
                        ),
                        false,
                        () -> {
                            Minecraft client =
                                    Minecraft.getInstance();

                            // The refresh may finish off the client thread, so the rebuild is
                            // handed to client.execute. It only replaces the screen if an
                            // UpdateScreen is still open; if the user has moved elsewhere, nothing
                            // changes. The filter, search and scroll are read from the UpdateScreen
                            // open when the task runs, so changes made while it ran are kept.
                            ModUpdateCheckerClient
                                    .refresh()
                                    .thenRun(() ->
                                            client.execute(
                                                    () -> {
                                                        if (
                                                                client.screen instanceof UpdateScreen current
                                                        ) {
                                                            client.setScreen(
                                                                    new UpdateScreen(
                                                                            current.parent,
                                                                            current.activeFilter,
                                                                            current.searchText,
                                                                            current.scrollOffset
                                                                    )
                                                            );
                                                        }
                                                    }
                                            )
                                    );
                        }
                );

        addRenderableWidget(
                refreshButton
        );

        StyledButtonWidget backButton =
                new StyledButtonWidget(
                        width / 2 + 5,
                        height - 45,
                        95,
                        20,
                        Component.literal(
                                "← Back"
                        ),
                        false,
                        this::onClose
                );

        addRenderableWidget(
                backButton
        );

        // The carried scroll may lie past the end of a list that has since shrunk, so it is
        // clamped to the list as the wheel clamps it.
        scrollOffset = Math.min(
                scrollOffset,
                Math.max(
                        0,
                        getVisibleMods().size()
                                * ROW_HEIGHT
                                - (height - TOP - BOTTOM)
                )
        );

        updateButtonPositions();
    }

    /**
     * Columns count leftward from the right edge. With width 400, slots 0, 1 and 2 start at 300,
     * 331 and 362, and slot 2 ends at 390, which is BUTTON_RIGHT from the edge. Slot 0's x anchors
     * every other column, whether or not a given mod has a slot-0 button.
     */
    private int providerButtonX(int slot) {
        return width
                - BUTTON_RIGHT
                - BUTTONS_WIDTH
                + slot
                * (
                BUTTON_WIDTH
                        + BUTTON_GAP
        );
    }

    /**
     * With width 400 this gives 234, Notes gives 178 and Pin gives 126, each column ACTION_GAP
     * from the next. The columns depend only on the screen width, so they line up on every row.
     */
    private int actionButtonX() {
        return providerButtonX(0)
                - ACTION_GAP
                - ACTION_WIDTH;
    }

    private int notesButtonX() {
        return actionButtonX()
                - ACTION_GAP
                - NOTES_WIDTH;
    }

    private int pinButtonX() {
        return notesButtonX()
                - ACTION_GAP
                - PIN_WIDTH;
    }

    /**
     * Labels are fixed when buttons are built, so a state change is shown by replacing this screen
     * with a fresh one that holds the same parent, filter, search and scroll.
     */
    private void reopen() {
        Minecraft
                .getInstance()
                .setScreen(
                        new UpdateScreen(
                                parent,
                                activeFilter,
                                searchText,
                                scrollOffset
                        )
                );
    }

    /**
     * Returns three slots in the order Modrinth, CurseForge, GitHub. A slot may stay null or
     * blank, and init then leaves that column empty. Links the mod supplies directly win, and the
     * fallbacks below only fill empty slots.
     */
    private String[] getProviderUrls(
            ModUpdate mod
    ) {
        String[] urls = {
                mod.getModrinthUrl(),
                mod.getCurseForgeUrl(),
                mod.getGithubUrl()
        };

        if (
                (
                        urls[0] == null
                                || urls[0].isBlank()
                )
                        && mod.getProjectId() != null
                        && !mod.getProjectId()
                        .isBlank()
        ) {
            urls[0] =
                    "https://modrinth.com/mod/"
                            + mod.getProjectId();
        }

        if (
                (
                        urls[2] == null
                                || urls[2].isBlank()
                )
                        && mod.getGithubRepository() != null
                        && !mod.getGithubRepository()
                        .isBlank()
        ) {
            String repository =
                    mod.getGithubRepository()
                            .trim();

            if (
                    repository.startsWith(
                            "https://"
                    )
                            || repository.startsWith(
                            "http://"
                    )
            ) {
                urls[2] = repository;
            } else {
                urls[2] =
                        "https://github.com/"
                                + repository.replaceAll(
                                "^/+",
                                ""
                        );
            }
        }

        // The generic provider URL goes into its provider's slot, but only when that slot is still
        // empty after the fallbacks above.
        if (
                mod.getProvider() != null
                        && mod.getProviderUrl()
                        != null
                        && !mod.getProviderUrl()
                        .isBlank()
        ) {
            int slot =
                    switch (
                            mod.getProvider()
                    ) {
                        case MODRINTH -> 0;
                        case CURSEFORGE -> 1;
                        case GITHUB -> 2;
                    };

            if (
                    urls[slot] == null
                            || urls[slot]
                            .isBlank()
            ) {
                urls[slot] =
                        mod.getProviderUrl();
            }
        }

        return urls;
    }

    /**
     * Clicking a tab always rebuilds the screen with that filter and scroll 0, keeping the search.
     * The tab matching activeFilter is built with true as its sixth argument. Inside this method
     * the width parameter shadows the screen's width field.
     */
    private void createFilterButton(
            String name,
            Filter filter,
            int x,
            int y,
            int width
    ) {
        StyledButtonWidget button =
                new StyledButtonWidget(
                        x,
                        y,
                        width,
                        20,
                        Component.literal(
                                name
                        ),
                        activeFilter
                                == filter,
                        () ->
                                Minecraft
                                        .getInstance()
                                        .setScreen(
                                                new UpdateScreen(
                                                        parent,
                                                        filter,
                                                        searchText,
                                                        0
                                                )
                                        )
                );

        addRenderableWidget(
                button
        );
    }

    /**
     * Rebuilt on each call from the shared list, the search text and the filter, then sorted.
     * Button rows, drawn rows and the scroll limits all take their order from this method, so they
     * agree only while each of them calls it.
     */
    private List<ModUpdate>
    getVisibleMods() {
        List<ModUpdate> allMods =
                ModUpdateCheckerClient.MOD_UPDATES;

        List<ModUpdate> result =
                new ArrayList<>();

        if (allMods == null) {
            return result;
        }

        // Matching ignores case and surrounding spaces in the query. A blank query keeps every
        // mod; otherwise the query must appear inside the name or the id, so ap matches a mod
        // named Maps.
        String query =
                searchText
                        .trim()
                        .toLowerCase(
                                Locale.ROOT
                        );

        for (ModUpdate mod : allMods) {
            if (!query.isEmpty()) {
                String name =
                        mod.getName()
                                .toLowerCase(
                                        Locale.ROOT
                                );

                String id =
                        mod.getId()
                                .toLowerCase(
                                        Locale.ROOT
                                );

                if (
                        !name.contains(
                                query
                        )
                                && !id.contains(
                                query
                        )
                ) {
                    continue;
                }
            }

            boolean ignored =
                    IgnoredMods.isIgnored(
                            mod.getId()
                    );

            boolean matches = switch (
                    activeFilter
            ) {
                case ALL -> true;

                // UPDATES leaves out ignored mods, so an outdated ignored mod shows under ALL and
                // IGNORED, and under PINNED if it is pinned.
                case UPDATES ->
                        mod.getStatus()
                                ==
                                ModUpdate
                                        .Status
                                        .OUTDATED
                                && !ignored;

                case IGNORED ->
                        ignored;

                case PINNED ->
                        PinnedMods.isPinned(
                                mod.getId()
                        );
            };

            if (matches) {
                result.add(mod);
            }
        }

        // Stable sort: pinned mods first, original order otherwise
        result.sort(
                Comparator.comparing(
                        mod ->
                                !PinnedMods
                                        .isPinned(
                                                mod.getId()
                                        )
                )
        );

        return result;
    }

    /**
     * A mod the list filters out gives index -1, so its button is hidden. A row counts as shown
     * only if the whole 20-pixel button fits in the viewport. For example, with height 300 and
     * scroll 10, index 0 gives y 65 and is hidden, while index 1 gives y 89 and is shown.
     */
    private void positionButton(
            StyledButtonWidget button,
            ModUpdate mod,
            List<ModUpdate> visibleMods,
            int x
    ) {
        int visibleIndex =
                visibleMods.indexOf(
                        mod
                );

        if (visibleIndex == -1) {
            button.visible = false;
            button.active = false;
            return;
        }

        int y =
                TOP
                        + visibleIndex
                        * ROW_HEIGHT
                        - scrollOffset;

        button.setX(x);
        button.setY(y);

        boolean visible =
                y >= TOP
                        && y + 20
                        <= height - BOTTOM;

        // visible and active are set together, so a button moved out of the viewport is never left
        // active.
        button.visible = visible;
        button.active = visible;
    }

    /**
     * Must run after any change to the search, filter, scroll or mod lists. Each button's x comes
     * from the current width and its y from its mod's place in getVisibleMods.
     */
    private void updateButtonPositions() {
        List<ModUpdate> visibleMods =
                getVisibleMods();

        for (
                int i = 0;
                i < providerButtons.size();
                i++
        ) {
            positionButton(
                    providerButtons.get(i),
                    providerButtonMods.get(i),
                    visibleMods,
                    providerButtonX(
                            providerButtonSlots.get(
                                    i
                            )
                    )
            );
        }

        for (
                int i = 0;
                i < actionButtons.size();
                i++
        ) {
            positionButton(
                    actionButtons.get(i),
                    actionButtonMods.get(i),
                    visibleMods,
                    actionButtonX()
            );
        }

        for (
                int i = 0;
                i < notesButtons.size();
                i++
        ) {
            positionButton(
                    notesButtons.get(i),
                    notesButtonMods.get(i),
                    visibleMods,
                    notesButtonX()
            );
        }

        for (
                int i = 0;
                i < pinButtons.size();
                i++
        ) {
            positionButton(
                    pinButtons.get(i),
                    pinButtonMods.get(i),
                    visibleMods,
                    pinButtonX()
            );
        }
    }

    @Override
    public boolean mouseScrolled(
            double mouseX,
            double mouseY,
            double scrollX,
            double scrollY
    ) {
        // Scrolling above or below the list band goes to the default handling, so only the list
        // band moves the rows.
        if (
                mouseY < TOP
                        || mouseY
                        > height
                        - BOTTOM
        ) {
            return super.mouseScrolled(
                    mouseX,
                    mouseY,
                    scrollX,
                    scrollY
            );
        }

        List<ModUpdate> visibleMods =
                getVisibleMods();

        int viewportHeight =
                height
                        - TOP
                        - BOTTOM;

        int contentHeight =
                visibleMods.size()
                        * ROW_HEIGHT;

        // For example, height 300 gives a 150-pixel viewport. Ten rows need 240 pixels, so the
        // offset is held between 0 and 90.
        int maxScroll = Math.max(
                0,
                contentHeight
                        - viewportHeight
        );

        // A wheel step of 1.0 moves 36 pixels (24 * 1.5), and a positive scrollY moves toward the
        // top. The cast drops fractions, so a step of 0.5 moves 18.
        scrollOffset -=
                (int)
                        (
                                scrollY
                                        * ROW_HEIGHT
                                        * 1.5
                        );

        if (scrollOffset < 0) {
            scrollOffset = 0;
        }

        if (
                scrollOffset
                        > maxScroll
        ) {
            scrollOffset = maxScroll;
        }

        updateButtonPositions();

        return true;
    }

    @Override
    public void extractRenderState(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY,
            float partialTick
    ) {
        // Order matters: the panorama backdrop is drawn first, then super, then the title, update
        // count, rows or empty message, scrollbar and summary on top.
        if (
                parent
                        instanceof TitleScreen
        ) {
            renderMenuBackground(
                    graphics,
                    mouseX,
                    mouseY,
                    partialTick
            );
        }

        super.extractRenderState(
                graphics,
                mouseX,
                mouseY,
                partialTick
        );

        graphics.text(
                getFont(),
                Component.literal(
                        "Mod Updates"
                ),
                20,
                14,
                0xFFFFFFFF,
                true
        );

        int updateCount =
                countUnignoredUpdates();

        // Gives No updates available, 1 update available, or for example 3 updates available. The
        // color differs depending on whether any updates exist.
        String updateText =
                updateCount == 0
                        ? "No updates available"
                        : updateCount
                        + " update"
                        + (
                        updateCount == 1
                                ? ""
                                : "s"
                )
                        + " available";

        graphics.text(
                getFont(),
                Component.literal(
                        updateText
                ),
                20,
                28,
                updateCount > 0
                        ? 0xFFFFAA00
                        : 0xFF55FF55,
                true
        );

        // Computed once per frame and used for both the drawn rows and the scrollbar.
        List<ModUpdate> visibleMods =
                getVisibleMods();

        int viewportBottom =
                height
                        - BOTTOM;

        // The message depends on the filter. ALL keeps every mod, so under ALL only the search, or
        // an empty or missing mod list, can leave it empty. The summary is still drawn before
        // returning.
        if (visibleMods.isEmpty()) {
            String emptyText =
                    switch (
                            activeFilter
                    ) {
                        case ALL ->
                                "No mods match your search.";

                        case UPDATES ->
                                "No unignored updates available.";

                        case IGNORED ->
                                "No ignored mods.";

                        case PINNED ->
                                "No pinned mods yet. Use Pin to keep mods at the top.";
                    };

            graphics.centeredText(
                    getFont(),
                    Component.literal(
                            emptyText
                    ),
                    width / 2,
                    105,
                    0xFFFFFFFF
            );

            renderSummary(
                    graphics
            );

            return;
        }

        // Text is clipped from x 10 to 7 pixels left of the Pin column, never ending before x 20.
        // For example, width 400 gives 119.
        int textRight = Math.max(
                20,
                pinButtonX()
                        - 7
        );

        graphics.enableScissor(
                10,
                TOP,
                textRight,
                viewportBottom
        );

        for (
                int i = 0;
                i < visibleMods.size();
                i++
        ) {
            ModUpdate mod =
                    visibleMods.get(i);

            // Same row formula as positionButton, so each line of text sits level with its
            // buttons.
            int y =
                    TOP
                            + i
                            * ROW_HEIGHT
                            - scrollOffset;

            int color = 0xFFFFFFFF;

            String text;

            // Each status picks a prefix, suffix and color. An outdated row shows installed →
            // latest, with Unknown when the latest is null, (new file) when
            // isSameVersionDifferentFile is true, and the channel in brackets when it is not null.
            switch (
                    mod.getStatus()
            ) {
                case CHECKING -> {
                    text =
                            mod.getName()
                                    + " - Checking...";

                    color =
                            0xFFFFFF55;
                }

                case UP_TO_DATE -> {
                    text =
                            "✓ "
                                    + mod.getName()
                                    + "  "
                                    + mod.getInstalledVersion()
                                    + " - Up to date";

                    color =
                            0xFF55FF55;
                }

                case OUTDATED -> {
                    String latest =
                            mod.getLatestVersion()
                                    == null
                                    ? "Unknown"
                                    : mod.getLatestVersion();

                    if (
                            mod.isSameVersionDifferentFile()
                    ) {
                        latest +=
                                " (new file)";
                    }

                    text =
                            "⚠ "
                                    + mod.getName()
                                    + "  "
                                    + mod.getInstalledVersion()
                                    + " → "
                                    + latest;

                    if (
                            mod.getLatestChannel()
                                    != null
                    ) {
                        text +=
                                " ["
                                        + mod.getLatestChannel()
                                        + "]";
                    }

                    color =
                            0xFFFFAA00;
                }

                case UNKNOWN -> {
                    text =
                            "? "
                                    + mod.getName()
                                    + " - Unknown";

                    color =
                            0xFFFFFF55;
                }

                case ERROR -> {
                    text =
                            "? "
                                    + mod.getName()
                                    + " - Check failed";

                    color =
                            0xFFFF5555;
                }

                default -> {
                    text =
                            mod.getName();
                }
            }

            // Pinned rows get a star before the status text. Ignored rows get [Ignored] at the end
            // and a color that replaces the status color.
            if (
                    PinnedMods.isPinned(
                            mod.getId()
                    )
            ) {
                text =
                        "★ "
                                + text;
            }

            if (
                    IgnoredMods.isIgnored(
                            mod.getId()
                    )
            ) {
                text +=
                        " [Ignored]";

                color =
                        0xFFAAAAAA;
            }

            // Rows wholly outside the area are skipped. TOP - ROW_HEIGHT lets a row that is partly
            // above the top still draw, and the scissor cuts off the rest.
            if (
                    y >= TOP - ROW_HEIGHT
                            && y
                            <= viewportBottom
            ) {
                graphics.text(
                        getFont(),
                        text,
                        20,
                        y,
                        color,
                        true
                );
            }
        }

        graphics.disableScissor();

        int viewportHeight =
                viewportBottom
                        - TOP;

        int contentHeight =
                visibleMods.size()
                        * ROW_HEIGHT;

        // The bar is drawn only when the rows overflow. Its length is the viewport's share of the
        // content, at least 20 pixels, and its top moves along the rest of the track in step with
        // the scroll. For example, viewport 150, content 240 and offset 45 give length 93 and top
        // 75 + 28 = 103.
        if (
                contentHeight
                        > viewportHeight
        ) {
            int scrollbarHeight =
                    Math.max(
                            20,
                            (int)
                                    (
                                            (double)
                                                    viewportHeight
                                                    * viewportHeight
                                                    / contentHeight
                                    )
                    );

            int maxScroll =
                    contentHeight
                            - viewportHeight;

            int scrollbarRange =
                    viewportHeight
                            - scrollbarHeight;

            int scrollbarY =
                    TOP;

            if (maxScroll > 0) {
                scrollbarY +=
                        (int)
                                (
                                        (
                                                (double)
                                                        scrollOffset
                                                        / maxScroll
                                        )
                                                * scrollbarRange
                                );
            }

            graphics.fill(
                    width - 6,
                    scrollbarY,
                    width - 2,
                    scrollbarY
                            + scrollbarHeight,
                    0xFFFFFFFF
            );
        }

        renderSummary(
                graphics
        );
    }

    /**
     * Counts outdated mods that are not ignored across the whole list, unaffected by the search or
     * the filter. It is the UPDATES filter without the search.
     */
    private int
    countUnignoredUpdates() {
        int count = 0;

        List<ModUpdate> mods =
                ModUpdateCheckerClient.MOD_UPDATES;

        if (mods == null) {
            return 0;
        }

        for (ModUpdate mod : mods) {
            if (
                    mod.getStatus()
                            ==
                            ModUpdate
                                    .Status
                                    .OUTDATED
                            &&
                            !IgnoredMods
                                    .isIgnored(
                                            mod.getId()
                                    )
            ) {
                count++;
            }
        }

        return count;
    }

    /**
     * Counts over all mods, not only the visible ones. Every pinned mod adds to Pinned first. An
     * ignored mod then counts only as Ignored and in no status, and CHECKING counts nowhere, so
     * the status counts can add up to less than the number of mods. For example, a pinned,
     * ignored, outdated mod adds 1 to Pinned and Ignored and nothing to Updates.
     */
    private void renderSummary(
            GuiGraphicsExtractor graphics
    ) {
        int upToDate = 0;
        int outdated = 0;
        int unknown = 0;
        int ignored = 0;
        int pinned = 0;

        List<ModUpdate> mods =
                ModUpdateCheckerClient.MOD_UPDATES;

        if (mods != null) {
            for (ModUpdate mod : mods) {
                if (
                        PinnedMods.isPinned(
                                mod.getId()
                        )
                ) {
                    pinned++;
                }

                if (
                        IgnoredMods.isIgnored(
                                mod.getId()
                        )
                ) {
                    ignored++;

                    continue;
                }

                switch (
                        mod.getStatus()
                ) {
                    case UP_TO_DATE ->
                            upToDate++;

                    case OUTDATED ->
                            outdated++;

                    case UNKNOWN,
                         ERROR ->
                            unknown++;
                }
            }
        }

        String summary =
                "Up to date: "
                        + upToDate
                        + "   Updates: "
                        + outdated
                        + "   Unknown: "
                        + unknown
                        + "   Ignored: "
                        + ignored
                        + "   Pinned: "
                        + pinned;

        // Drawn at height - 65, between the bottom of the list at height - 75 and the buttons at
        // height - 45.
        graphics.centeredText(
                getFont(),
                summary,
                width / 2,
                height
                        - 65,
                0xFFFFFFFF
        );
    }

    /**
     * Returns to the parent given at construction, which every rebuilt copy passes along, so Back
     * skips over the earlier copies of this screen.
     */
    @Override
    public void onClose() {
        Minecraft
                .getInstance()
                .setScreen(
                        parent
                );
    }
}
