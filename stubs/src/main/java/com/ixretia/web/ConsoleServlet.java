// Stand-in for the web console framework: the console servlet. It serves the console tasks that
// its init parameter "tasks" names (class names; a task's id is its static field ID) at
// <its address>/<task id>, and a list of them at its address. A task's page is rendered plainly:
// its beans as HTML, in one form that posts back to the task (a Control with an action is a
// submit button posting "action"; one with a target task is a link carrying its parameters; one
// with a target depth is a link back up the session's stack of tasks). A page that is only a
// Download is answered as that file. Captions and labels are looked up in the bundle
// com/ixretia/web/resources/Bundle (a key it lacks is shown as it is). Each HTTP session keeps
// one instance of each task (so its local session) and the stack of the tasks it went through.
package com.ixretia.web;

import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.wasp.management.console.web.webbean.ErrorBean;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Download;
import com.ixretia.web.webbean.Input;
import com.ixretia.web.webbean.InputFile;
import com.ixretia.web.webbean.SelectOne;
import com.ixretia.web.webbean.SortedGroupList;
import com.ixretia.web.webbean.WebBean;
import com.ixretia.web.webbean.WebBeanImpl;
import com.ixretia.web.webbean.WebBeanValue;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.Part;

public class ConsoleServlet extends HttpServlet {
    /** The request parameter of a link back to a depth of the session's stack of tasks. */
    public static final String DEPTH = "depth";

    private final Map tasks = new LinkedHashMap();
    private ResourceBundle bundle;

    public void init() throws ServletException {
        String names = getInitParameter("tasks");
        String[] list = names == null ? new String[0] : names.trim().split("\\s+");
        for (int i = 0; i < list.length; i++) {
            try {
                Class type = Class.forName(list[i]);
                tasks.put(type.getField("ID").get(null), type);
            } catch (ReflectiveOperationException e) {
                throw new ServletException("Not a console task: " + list[i], e);
            }
        }
        bundle = ResourceBundle.getBundle("com.ixretia.web.resources.Bundle");
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        handle(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        handle(request, response);
    }

    private void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        request.setCharacterEncoding("UTF-8");
        HttpSession session = request.getSession();
        List stack = (List) session.getAttribute("console.stack");
        Map instances = (Map) session.getAttribute("console.tasks");
        if (stack == null) {
            session.setAttribute("console.stack", stack = new ArrayList());
            session.setAttribute("console.tasks", instances = new HashMap());
        }
        String base = request.getContextPath() + request.getServletPath();
        String id = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
        if (id.length() == 0) {
            String depth = request.getParameter(DEPTH);
            if (depth != null) {
                int d;
                try {
                    d = Integer.parseInt(depth);
                } catch (NumberFormatException e) {
                    d = 0;
                }
                while (stack.size() > Math.max(d, 0))
                    stack.remove(stack.size() - 1);
                if (!stack.isEmpty()) {
                    response.sendRedirect(base + "/" + stack.get(stack.size() - 1));
                    return;
                }
            }
            stack.clear();
            StringBuilder out = header(base, "Console");
            out.append("<ul>\n");
            for (Iterator it = tasks.keySet().iterator(); it.hasNext(); ) {
                String task = (String) it.next();
                out.append("<li><a href=\"").append(esc(base + "/" + task)).append("\">").append(esc(text(task)))
                        .append("</a></li>\n");
            }
            send(response, 200, out.append("</ul>\n</body></html>\n"));
            return;
        }
        Class type = (Class) tasks.get(id);
        if (type == null) {
            response.sendError(404, "No console task " + id);
            return;
        }
        int at = stack.indexOf(id);
        if (at < 0)
            stack.add(id);
        while (at >= 0 && stack.size() > at + 1)
            stack.remove(stack.size() - 1);
        SecureDomainConsoleTask task = (SecureDomainConsoleTask) instances.get(id);
        if (task == null) {
            try {
                instances.put(id, task = (SecureDomainConsoleTask) type.getConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new ServletException("Cannot make the console task " + id, e);
            }
        }
        Context context = new Context();
        context.getSessionStack().setCurrentDepth(stack.size());
        for (Iterator it = request.getParameterMap().entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            context.getParams().setParameter((String) e.getKey(), ((String[]) e.getValue())[0]);
        }
        List uploads = new ArrayList();
        try {
            String contentType = request.getContentType();
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                for (Iterator it = request.getParts().iterator(); it.hasNext(); ) {
                    Part part = (Part) it.next();
                    // a file field left empty sends a part with an empty file name: no file
                    if (part.getSubmittedFileName() == null || part.getSubmittedFileName().length() == 0)
                        continue;
                    File file = File.createTempFile("console", "-" + new File(part.getSubmittedFileName()).getName());
                    try (InputStream in = part.getInputStream()) {
                        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    uploads.add(file);
                    context.addUploadedFile(part.getName(), file);
                }
            }
            synchronized (task) {
                try {
                    task.initialize(context);
                    task.processPage();
                    render(task, context, base, id, response);
                } catch (WebException e) {
                    log("Console task " + id + " failed", e);
                    send(response, 500, header(base, text(id)).append("<p class=\"error\">")
                            .append(esc(e.getMessage())).append("</p>\n</body></html>\n"));
                }
            }
        } finally {
            for (int i = 0; i < uploads.size(); i++)
                ((File) uploads.get(i)).delete();
        }
    }

    private void render(SecureDomainConsoleTask task, Context context, String base, String id,
                        HttpServletResponse response) throws WebException, IOException {
        List beans = context.getPage().getWebBeans();
        if (beans.size() == 1 && beans.get(0) instanceof Download) {
            Download download = (Download) beans.get(0);
            response.setContentType(download.getContentType());
            response.setHeader("Content-Disposition", "attachment; filename=\"" + download.getFileName() + "\"");
            response.getOutputStream().write(download.getData());
            return;
        }
        for (int i = 0; i < beans.size(); i++)
            if (beans.get(i) instanceof WebBeanImpl)
                ((WebBeanImpl) beans.get(i)).initialize(context, null);
        StringBuilder out = header(base, text(id));
        out.append("<form method=\"post\" action=\"").append(esc(base + "/" + id)).append('"');
        if (task.getForm().getEnctype() != null)
            out.append(" enctype=\"").append(esc(task.getForm().getEnctype())).append('"');
        out.append(">\n");
        for (int i = 0; i < beans.size(); i++)
            render(out, beans.get(i), base, false);
        send(response, 200, out.append("</form>\n</body></html>\n"));
    }

    private void render(StringBuilder out, Object o, String base, boolean cell) {
        if (o instanceof ErrorBean) {
            ErrorBean error = (ErrorBean) o;
            String message = error.getException() != null ? error.getException().toString() : text(error.getErrorMessage());
            out.append("<p class=\"error\">").append(esc(message)).append("</p>\n");
            return;
        }
        if (!(o instanceof WebBeanImpl))
            return;
        WebBeanImpl bean = (WebBeanImpl) o;
        String caption = bean.getCaption() == null ? "" : esc(text(bean.getCaption()));
        String name = esc(bean.getId());
        if (o instanceof Control) {
            Control c = (Control) o;
            String label = esc(text(c.getLabel() != null ? c.getLabel() : String.valueOf(c.getCaption())));
            if (c.getTargetTaskId() != null) {
                StringBuilder href = new StringBuilder(base).append('/').append(c.getTargetTaskId());
                char sep = '?';
                for (Iterator it = c.getPropertyParameters().entrySet().iterator(); it.hasNext(); sep = '&') {
                    Map.Entry e = (Map.Entry) it.next();
                    href.append(sep).append(URLEncoder.encode((String) e.getKey(), StandardCharsets.UTF_8)).append('=')
                            .append(URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
                }
                out.append("<a href=\"").append(esc(href.toString())).append("\">").append(label).append("</a>");
            } else if (c.getActionName() != null) {
                out.append("<button type=\"submit\" name=\"action\" value=\"").append(esc(c.getActionName())).append("\">")
                        .append(label).append("</button>");
            } else if (c.getTargetDepth() >= 0) {
                out.append("<a href=\"").append(esc(base + "/?" + DEPTH + "=" + c.getTargetDepth())).append("\">")
                        .append(label).append("</a>");
            }
            out.append(cell ? "" : "\n");
        } else if (o instanceof SortedGroupList) {
            List rows = ((SortedGroupList) o).getRows();
            out.append("<table border=\"1\">\n");
            for (int r = 0; r < rows.size(); r++) {
                List cells = ((WebBean) rows.get(r)).childList();
                if (r == 0) {
                    out.append("<tr>");
                    for (int i = 0; i < cells.size(); i++)
                        out.append("<th>").append(esc(text(String.valueOf(((WebBeanImpl) cells.get(i)).getCaption())))).append("</th>");
                    out.append("</tr>\n");
                }
                out.append("<tr>");
                for (int i = 0; i < cells.size(); i++) {
                    out.append("<td>");
                    render(out, cells.get(i), base, true);
                    out.append("</td>");
                }
                out.append("</tr>\n");
            }
            out.append("</table>\n");
        } else if (o instanceof InputFile) {
            out.append("<p><label>").append(caption).append(" <input type=\"file\" name=\"").append(name).append("\"></label></p>\n");
        } else if (o instanceof Input) {
            out.append("<p><label>").append(caption).append(" <input type=\"text\" name=\"").append(name).append("\" value=\"")
                    .append(esc(bean.getValue() == null ? "" : bean.getValue())).append("\"></label></p>\n");
        } else if (o instanceof SelectOne) {
            SelectOne s = (SelectOne) o;
            out.append("<p><label>").append(caption).append(" <select name=\"").append(name).append("\">");
            for (int i = 0; s.getValues() != null && i < s.getValues().length; i++)
                out.append("<option value=\"").append(esc(s.getValues()[i])).append('"')
                        .append(s.getValues()[i].equals(s.getValue()) ? " selected" : "").append('>')
                        .append(esc(text(s.getLabels()[i]))).append("</option>");
            out.append("</select></label></p>\n");
        } else if (o instanceof WebBeanValue) {
            String value = esc(bean.getValue() == null ? "" : bean.getValue());
            out.append(cell ? value : "<p>" + caption + ": " + value + "</p>\n");
        } else {
            out.append(caption.length() > 0 ? "<fieldset><legend>" + caption + "</legend>\n" : "<div>\n");
            for (Iterator it = bean.childList().iterator(); it.hasNext(); )
                render(out, it.next(), base, false);
            out.append(caption.length() > 0 ? "</fieldset>\n" : "</div>\n");
        }
    }

    private StringBuilder header(String base, String title) {
        return new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>")
                .append(esc(title)).append("</title></head><body>\n<p><a href=\"").append(esc(base + "/"))
                .append("\">Console</a></p>\n<h1>").append(esc(title)).append("</h1>\n");
    }

    private static void send(HttpServletResponse response, int status, StringBuilder page) throws IOException {
        response.setStatus(status);
        response.setContentType("text/html; charset=UTF-8");
        response.getOutputStream().write(page.toString().getBytes(StandardCharsets.UTF_8));
    }

    private String text(String key) {
        try {
            return key == null ? "" : bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
