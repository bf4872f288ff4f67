/*
 * Shows a paged guide read from a JSON resource in the flowingrain namespace, which Gson parses
 * into BookData and PageData. The constructor loads the book once, and keyPressed moves the page
 * index with the arrow keys and closes the screen on Escape. render draws the title, the current
 * page's wrapped text and a page counter inside a 256 by 192 area centred on the screen.
 */
package com.ralvavik.flowingrain.client;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.InputStreamReader;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class HydrologyBookScreen extends Screen {
    private BookData book;
    private int page = 0;

    public HydrologyBookScreen() {
        super(Component.literal("Hydrology Guide"));
        // Loading in the constructor sets book before any key press or render reads it.
        loadBook();
    }

    private void loadBook() {
        try {
            var res = Minecraft.getInstance().getResourceManager()
                    .getResource(ResourceLocation.fromNamespaceAndPath("flowingrain", "hydrology/hydrology_book.json"))
                    .get();
            try (var reader = new InputStreamReader(res.open())) {
                book = new Gson().fromJson(reader, BookData.class);
            }
        } catch (Exception e) {
            book = new BookData();
            book.title = "Hydrology Guide";
            book.pages = List.of(new PageData("Error loading book.", ""));
        }
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Keeps page between 0 and pages.size() - 1, so with one page neither arrow moves it.
        if (key == 262 && page < book.pages.size() - 1) page++;  // RIGHT arrow / KEY_RIGHT
        if (key == 263 && page > 0) page--;                      // LEFT arrow / KEY_LEFT
        if (key == 256) onClose();
        // Returning true marks every key as handled and skips Screen's own key handling, which is
        // why Escape calls onClose here.
        return true;
    }

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partial) {
        // Draws the background, once per frame, and any widgets, under the book text.
        super.render(gfx, mouseX, mouseY, partial);

        // Centres the area: on a 427 by 240 GUI, x = (427 - 256) / 2 = 85 and y = (240 - 192) / 2
        // = 24.
        int x = (width - 256) / 2;
        int y = (height - 192) / 2;

        // Title
        gfx.drawString(font, book.title, x + 10, y + 10, 0xFFFFFF, false);

        // Page text
        PageData p = book.pages.get(page);
        int textY = y + 30;

        // Wrap text
        List<FormattedCharSequence> lines = font.split(
                Component.literal(p.text),
                230
        );

        // Lines wrapped to 230 pixels are drawn 10 pixels apart, starting 30 pixels below the
        // area's top.
        for (var line : lines) {
            gfx.drawString(font, line, x + 10, textY, 0xFFFFFF, false);
            textY += 10;
        }

        // Page number
        gfx.drawString(font, "Page " + (page + 1) + "/" + book.pages.size(), x + 10, y + 170, 0xFFFFFF, false);
    }

    // ── JSON Data Classes ──

    public static class BookData {
        /**
         * Field names match the JSON keys, and Gson leaves a field null when its key is absent.
         */
        @SerializedName("title") public String title;
        @SerializedName("credits") public String credits;
        @SerializedName("pages") public List<PageData> pages;
    }

    public static class PageData {
        @SerializedName("text") public String text;
        @SerializedName("image") public String image;

        /**
         * Used to build the placeholder page when loading fails.
         */
        public PageData(String t, String i) {
            text = t;
            image = i;
        }
    }
}
