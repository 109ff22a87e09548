package uk.ac.ox.well.t2d.async.ped;

import uk.ac.ox.well.t2d.async.parser.TableParsingLogic;

/** Cells split on runs of spaces and tabs. */
public class WhiteSpaceParsingLogic implements TableParsingLogic {

    @Override
    public String[] split(String line) {
        String trimmed = line.strip();
        return trimmed.isEmpty() ? new String[0] : trimmed.split("[ \t]+");
    }
}
