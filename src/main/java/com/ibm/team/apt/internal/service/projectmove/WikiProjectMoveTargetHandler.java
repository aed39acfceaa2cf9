package com.ibm.team.apt.internal.service.projectmove;

import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.service.APTServicePlugin;
import com.ibm.team.projectmove.handler.AbstractProjectMoveTargetHandler;
import com.ibm.team.projectmove.internal.projectmovedto.ItemCopyStatus;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * Takes the rewritten content of a wiki page and stores it in the target
 * repository to update the wiki page at the target location.
 *
 */
public class WikiProjectMoveTargetHandler extends AbstractProjectMoveTargetHandler {
	/**
	 * Copies the rewritten wiki markup from additionalContent into the page's content. Items that
	 * are not wiki pages, or calls with no content, pass through untouched. The same item is
	 * always returned.
	 */
	public IItem preSaveItemInTarget(IItem item, boolean current, InputStream additionalContent, boolean[] mayCommit, ItemCopyStatus itemCopyStatus) throws TeamRepositoryException {
		// getting the rewritten wiki markup and uploading it into the new wiki page
		if (item instanceof IWikiPage && additionalContent != null) {
			InputStream in= additionalContent;
			BufferedReader bufferedReader= null;
			try {
				// The stream is decoded as UTF-8, then re-encoded and
				// decoded as UTF-8. So the stored text is the UTF-8 text of the stream.
				bufferedReader= new BufferedReader(new InputStreamReader(in, "UTF-8")); //$NON-NLS-1$
				ByteArrayOutputStream out= new ByteArrayOutputStream();
				OutputStreamWriter outputWriter= new OutputStreamWriter(out, "UTF-8");
				int c= bufferedReader.read();
				while (c != -1) {
					outputWriter.write(c);
					c= bufferedReader.read();
				}
				outputWriter.flush();
				outputWriter.close();
				String rewritten= new String(out.toByteArray(), "UTF-8");
				// Empty rewritten content leaves the page alone, so an empty stream never blanks a
				// page.
				if (rewritten.length() > 0) {
					IWikiPage workingCopy= (IWikiPage) item.getWorkingCopy();
					workingCopy.setContent(getContentService().storeText("text/plain", rewritten, null)); //$NON-NLS-1$
					getProjectMoveHelperService().updateItem(workingCopy);
				}
			} catch (UnsupportedEncodingException e) {
				// Read and encoding failures are only logged. The move goes on with the page
				// unchanged.
				APTServicePlugin.getDefault().log("Unknown Charset", e); //$NON-NLS-1$
			} catch (IOException ex) {
				APTServicePlugin.getDefault().log("Failed to retrieve rewritten wiki page", ex); //$NON-NLS-1$
			} finally {
				if (bufferedReader != null) {
					try {
						bufferedReader.close();
					} catch (IOException e) {
						// nothing we can do about this one
					}
				}
			}
		}
		return item;
	}

	private IContentService getContentService() {
		return (IContentService)getService(IContentService.class);
	}
}
