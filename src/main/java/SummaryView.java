// Completed by issue 16.
import com.dec.vt.lib.EventData;

import java.io.IOException;
import java.io.Writer;

/**
 * The summary of the analysis.
 */
public class SummaryView extends FrameView implements ViewInterface
{
    public SummaryView()
    {
        setTitle("Summary");
        setSize(500, 400);
        ViewHandler.getInstance().register(this);
    }

    public void updateNow(int action, EventData event, int eventState) {}

    public void reset() {}

    public void refresh() {}

    public void shutdown()
    {
        ViewHandler.getInstance().unregister(this);
        dispose();
    }

    public boolean isPinned() { return false; }

    /**
     * Writes a text report in lines of a fixed width; an indent level is TAB columns.
     */
    public static class VTPrintFileWriter
    {
        static final int TAB = 4;
        protected Writer m_out;
        protected int m_width;

        public VTPrintFileWriter(Writer out, int width)
        {
            m_out = out;
            m_width = width;
        }

        public int getLineWidthLessTabs(int indent)
        {
            return m_width - indent * TAB;
        }

        public void writeEndLine() throws IOException
        {
            m_out.write('\n');
        }

        public void writeBlankLines(int n) throws IOException
        {
            for (int i = 0; i < n; i++)
                writeEndLine();
        }

        /**
         * Writes the text at the indent and ends its line.
         */
        public void writeText(String text, int indent, boolean unused) throws IOException
        {
            writeField(text, text.length(), 1, indent);
            if (!text.endsWith("\n"))
                writeEndLine();
        }

        /**
         * Writes the text cut or padded to width, after the indent, without ending the line.
         */
        public void writeField(String text, int width, int mode, int indent) throws IOException
        {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < indent * TAB; i++)
                buf.append(' ');
            buf.append(text.length() > width ? text.substring(0, width) : text);
            while (buf.length() < indent * TAB + width)
                buf.append(' ');
            m_out.write(buf.toString());
        }

        public void close() throws IOException
        {
            m_out.close();
        }
    }
}
