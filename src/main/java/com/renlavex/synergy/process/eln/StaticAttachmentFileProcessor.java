/*
 * Applies one change to the static attachment of an attachment entry on an ELN template, named by
 * an object name of the form template:::entry. applyChangesFromPojos rejects sub-changes, finds
 * the template and entry through findTemplate, sends NEW, CHANGED and DELETED to their handlers,
 * and stores whatever template the handler returns. setAttachment serves both the NEW and CHANGED
 * paths. A static-view entry takes the file directly. Any other entry gets it through a temporary
 * experiment made from the template: that experiment's attachment entry is pointed at a new
 * attachment record, and the template is then rebuilt from the experiment.
 */
package com.renlavex.synergy.process.eln;

import com.amazonaws.util.Base64;
import com.renlavex.api.eln.experimententry.ExperimentAttachmentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.TemplateAttachmentEntry;
import com.renlavex.api.eln.experimententry.TemplateEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.eln.notebookexperiment.TemplateExperiment;
import com.renlavex.api.eln.notebookexperiment.TemplateExperimentInfo;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.recordmodel.attachment.AttachmentData;
import com.renlavex.sapio.commons.recordmodels.ngs.AttachmentModel;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.FullChangeInfo;
import com.renlavex.synergy.process.SynergyRootChangeProcessor;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class StaticAttachmentFileProcessor extends SynergyRootChangeProcessor {

	public StaticAttachmentFileProcessor(ExemplarContext exemplarContext) throws Throwable {
		super(exemplarContext);
	}

	@Override
	protected void applyChangesFromPojos(SynergyChange change) throws Throwable {
		FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);

		// Sub-changes are not supported, and the message names only the first sub-change type
		// found.
		if (!fullChangeInfo.getSubChangesByType().isEmpty()) throw new IllegalStateException(
				"Expected no subChanges under StaticAttachmentFile, but found '" + fullChangeInfo.getSubChangesByType().keySet().iterator().next() + "'");

		// For example, 'Assay:::Protocol' yields template 'Assay' and entry 'Protocol'. A name
		// without ':::' has no split[1] and throws ArrayIndexOutOfBoundsException, and any parts
		// after the second are ignored.
		String[] split = fullChangeInfo.getObjectName().split(":::");
		String templateName = split[0];
		String entryName = split[1];

		Pair<TemplateExperiment, TemplateAttachmentEntry> template = findTemplate(templateName, entryName);
		TemplateExperiment templateExperiment = template.getLeft();
		TemplateAttachmentEntry entry = template.getRight();

		switch (fullChangeInfo.getChangeType()) {
			case NEW:
				templateExperiment = newStaticAttachmentData(templateExperiment, entry, fullChangeInfo);
				break;
			case CHANGED:
				templateExperiment = handleChanges(templateExperiment, entry, fullChangeInfo);
				break;
			case DELETED:
				// Clear the static attachment from the entry
				templateExperiment.setStaticAttachmentOnEntry(entry, "", null, user);
				break;
		}

		// This runs for every change type, so the template a handler returns, which setAttachment
		// may have rebuilt, is the one that gets stored.
		experimentMan.storeTemplateExperiment(templateExperiment, user);
	}

	/**
	 * Walks the latest template list and loads each template whose name matches
	 * case-insensitively. It returns the first one holding an attachment entry with the given
	 * name, so a same-named template lacking that entry is skipped rather than failing the lookup.
	 */
	private Pair<TemplateExperiment, TemplateAttachmentEntry> findTemplate(String templateName, String entryName) throws ServerException, RemoteException {
		for (TemplateExperimentInfo templateExperimentInfo : experimentMan.getLatestTemplateExperimentInfoList(user)) {
			if (StringUtils.equalsIgnoreCase(templateExperimentInfo.getTemplateName(), templateName)) {
				TemplateExperiment templateExperiment = experimentMan.getTemplateExperiment(templateExperimentInfo.getTemplateId(), user);
				for (TemplateEntry templateEntry : templateExperiment.getTemplateEntryList()) {
					if (templateEntry instanceof TemplateAttachmentEntry && StringUtils.equalsIgnoreCase(templateEntry.getExperimentEntryName(), entryName)) return Pair
							.of(templateExperiment, (TemplateAttachmentEntry) templateEntry);
				}
			}
		}
		throw new IllegalStateException("Failed to find template: '" + templateName + "' with attachment entry: '" + entryName + "'");
	}

	/**
	 * Each change is stored inside applyChangesFromPojos, so nothing is left to flush here.
	 */
	@Override
	protected void storeChanges() throws Throwable {
		// Nothing else to do
	}

	/**
	 * FilePath and FileBlob are removed from the attribute map while being read, and the blob is
	 * Base64-decoded without a blank check, unlike in handleChanges.
	 */
	private TemplateExperiment newStaticAttachmentData(final TemplateExperiment templateExperiment_p,
			final TemplateAttachmentEntry p_assocEntry, final FullChangeInfo fullChangeInfo) throws Throwable {
		Map<String, Object> attributes = fullChangeInfo.getAttributes();

		final String filePath = getStringAttributeValue(attributes.remove("FilePath"));
		final String fileBlobString = getStringAttributeValue(attributes.remove("FileBlob"));
		final byte[] fileBytes = Base64.decode(fileBlobString);

		return setAttachment(templateExperiment_p, p_assocEntry, filePath, fileBytes);
	}

	/**
	 * Returns either the same template, changed in place, or a new template rebuilt from a
	 * temporary experiment, so callers must use the returned value.
	 */
	private TemplateExperiment setAttachment(final TemplateExperiment templateExperiment_p,
			final TemplateAttachmentEntry p_assocEntry,
			final String filePath, final byte[] fileBytes) throws Throwable {
		TemplateExperiment templateExperiment = templateExperiment_p;
		if (p_assocEntry.isStaticView()) {
			templateExperiment.setStaticAttachmentOnEntry(p_assocEntry, filePath, fileBytes, user);
		} else {
			// The template and the data type definitions are stored before the temporary
			// experiment is created from the template.
			experimentMan.storeTemplateExperiment(templateExperiment, user);
			typeMan.storeDataTypeDefinitions(user);

			// create new experiment
			final NotebookExperiment experiment2 = this.createTempExperimentFromTemplate(templateExperiment);

			// need to save the attachment as an attachmentModel
			final List<ExperimentEntry> entries = experiment2.getExperimentEntryList(user);
			for (final ExperimentEntry e : entries) {

				if (StringUtils.equalsIgnoreCase(e.getExperimentEntryName(), p_assocEntry.getExperimentEntryName())) {
					// Every entry whose name matches case-insensitively gets its own new record.
					// Each such entry must be an ExperimentAttachmentEntry, or the cast below
					// throws ClassCastException.
					final AttachmentModel attMod = instMan.addNewRecord(AttachmentModel.class);
					attMod.setFilePath(filePath);
					attMod.set(AttachmentData.bytes(fileBytes));
					// The record's changes are stored before its record id is read and put on the
					// experiment entry.
					recMan.storeChanges();
					((ExperimentAttachmentEntry) e).setRecordId(attMod.getRecordId());
					experiment2.setExperimentEntry(e, user);
				}
			}

			templateExperiment = this.recreateTemplateFromExperimentCreatedFromTemplate(templateExperiment, experiment2);
		}
		return templateExperiment;
	}

	private TemplateExperiment handleChanges(TemplateExperiment templateExperiment, TemplateAttachmentEntry entry, FullChangeInfo fullChangeInfo)
			throws Throwable {
		Map<String, Object> attributes = fullChangeInfo.getAttributes();

		final String filePath = getStringAttributeValue(attributes.remove("FilePath"));
		final String fileBlobString = getStringAttributeValue(attributes.remove("FileBlob"));
		byte[] fileBytes = null;
		// A blank or missing blob leaves fileBytes null, which the branches below read as an
		// unchanged backing file.
		if (StringUtils.isNotBlank(fileBlobString)) {
			fileBytes = Base64.decode(fileBlobString);
		}

		// A change can update just the filePath (backing file stays the same), just the backing file
		// (name stays the same), or both, so each case is handled separately.
		if (StringUtils.isNotBlank(filePath) && fileBytes != null) {
			templateExperiment = setAttachment(templateExperiment, entry, filePath, fileBytes);
		} else if (StringUtils.isNotBlank(filePath)) {
			// Only the entry's attachment name changes here; the stored bytes are left as they
			// are. When neither value is present, the attachment is not touched at all.
			entry.setAttachmentName(filePath);
		} else if (fileBytes != null) {
			// byte array changes, but filePath stays the same.
			templateExperiment = setAttachment(templateExperiment, entry, entry.getAttachmentName(), fileBytes);
		}

		// FilePath and FileBlob were already removed, so only the remaining attributes reach this
		// check. Any attribute not listed below aborts the change with IllegalStateException.
		for (String attName : attributes.keySet()) {
			switch (attName) {
				case "Checksum":
				case "DateCreated":
				case "CreatedBy": {
					// These attributes are ignored
				}
				break;
				default:
					throw new IllegalStateException("Unknown attribute '" + attName + "' to set for StaticAttachmentFile");
			}
		}
		return templateExperiment;
	}
}
