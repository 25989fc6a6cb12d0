// Placeholder for the page library that lessons load as scratch.js; the library itself is not part of this repository.
