// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.diagram.elements;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.function.Function;

import org.daldaren.scenegraph.g2d.G2DNode;

/** A text that can be edited; the editor writes it and answers the error, null when it took it. */
public class TextNode extends G2DNode {
    protected String text;
    protected Font font = new Font("SansSerif", Font.PLAIN, 12);
    protected Color color = Color.BLACK;
    protected transient Function<String, String> editor;

    public TextNode(String text, Function<String, String> editor) {
        this.text = text;
        this.editor = editor;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Font getFont() {
        return font;
    }

    public Color getColor() {
        return color;
    }

    /** Sets the text unless the editor refuses it; gives the editor's error. */
    public String editText(String text) {
        String error = editor != null ? editor.apply(text) : null;
        if (error == null)
            this.text = text;
        return error;
    }

    @Override
    protected void paint(Graphics2D g) {
        g.setFont(font);
        g.setColor(color);
        g.drawString(text, 0, 0);
    }
}
