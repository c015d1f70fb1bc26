/*
 * Sorts text lines with the external sort program. prepareWorkingDirectory writes the lines to
 * input.txt, the command has sort read that file and write output.txt, and processFinished reads
 * output.txt back into the list that getSortedLines returns. setLines must come first, since
 * validate and the file writing both use the list.
 */
package example;

import epos.algo.CommandList;
import epos.algo.ExternalAlgorithm;
import epos.algo.annotations.Input;
import epos.algo.annotations.Output;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * An algorithm of the example plug-in: sorts its input lines with the external program sort.
 */
public class SortLines extends ExternalAlgorithm {

    private List<String> lines;
    private List<String> sortedLines;

    @Input(name = "Lines", description = "The lines to sort", type = String.class)
    public void setLines(List<String> lines) {
        this.lines = lines;
    }

    @Output(name = "Sorted lines", description = "The input lines in order")
    public List<String> getSortedLines() {
        return sortedLines;
    }

    @Override
    public String validate() {
        // A null or empty list gives the message; null means the input is valid.
        return lines == null || lines.isEmpty() ? "No lines to sort: give some as arguments" : null;
    }

    @Override
    public void prepareWorkingDirectory(File directory) {
        try {
            // One line per list element; a write failure escapes as an unchecked exception.
            Files.write(new File(directory, "input.txt").toPath(), lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public CommandList createCommandList() {
        // The relative names match the files written and read in the working directory.
        return new CommandList(Arrays.asList("sort", "-o", "output.txt", "input.txt"));
    }

    @Override
    public void processFinished(Process process) {
        File output = new File(getWorkingDirectory(), "output.txt");
        try {
            // With no output.txt the result is null, not an empty list.
            sortedLines = output.exists() ? Files.readAllLines(output.toPath()) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
